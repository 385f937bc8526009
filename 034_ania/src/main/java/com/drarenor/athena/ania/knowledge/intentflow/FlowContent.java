package com.drarenor.athena.ania.knowledge.intentflow;

import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;

import java.util.Map;
import java.util.Objects;

/**
 * Static helpers that route a flow-end call to the SseFlow registered in the given map under a
 * tool type key.
 */
public class FlowContent {

    /**
     * 流程结束
     *
     * @param flowMap                  flowMap
     * @param sseEventParams           sseEventParams
     * @param aniaToolInvarianceStatus aniaToolInvarianceStatus
     */
    public static void flowEnd(Map<Integer, SseFlow> flowMap, SseEventParams sseEventParams, boolean aniaToolInvarianceStatus) {
        // Uses the action scene type of the request as the map key.
        flowEnd(flowMap, sseEventParams, sseEventParams.getActionScene().getType(), aniaToolInvarianceStatus);
    }

    /**
     * 流程结束
     *
     * @param flowMap           flowMap
     * @param sseEventParams    sseEventParams
     * @param aniToolErrorMsgStatus aniToolErrorMsgStatus
     */
    public static void flowEnd(Map<Integer, SseFlow> flowMap, SseEventParams sseEventParams, String aniToolErrorMsgStatus) {
        // Same lookup as the boolean overload, but passes a status string, where any value other
        // than "success" is recorded as an error message.
        flowEnd(flowMap, sseEventParams, sseEventParams.getActionScene().getType(), aniToolErrorMsgStatus);
    }

    /**
     * 流程结束
     *
     * @param flowMap          flowMap
     * @param sseEventParams   sseEventParams
     * @param flowToolTypeEnum flowToolTypeEnum
     * @param aniaToolInvarianceStatus       aniaToolInvarianceStatus
     */
    public static void flowEnd(Map<Integer, SseFlow> flowMap, SseEventParams sseEventParams, Integer flowToolTypeEnum, boolean aniaToolInvarianceStatus) {
        // A null or empty map means no flows are registered, so ending is a silent no-op.
        if (null == flowMap || flowMap.isEmpty()) {
            return;
        }
        // A missing key, including a null type, yields null and nothing is ended.
        SseFlow sseFlow = flowMap.getOrDefault(flowToolTypeEnum, null);
        if (Objects.nonNull(sseFlow)) {
            sseFlow.flowEnd(sseEventParams, aniaToolInvarianceStatus);
        }
    }

    /**
     * 流程结束
     *
     * @param flowMap           flowMap
     * @param sseEventParams    sseEventParams
     * @param flowToolTypeEnum  flowToolTypeEnum
     * @param aniToolErrorMsgStatus aniToolErrorMsgStatus
     */
    public static void flowEnd(Map<Integer, SseFlow> flowMap, SseEventParams sseEventParams, Integer flowToolTypeEnum, String aniToolErrorMsgStatus) {
        // Same guard as the boolean variant: a null or empty map ends nothing.
        if (null == flowMap || flowMap.isEmpty()) {
            return;
        }
        // If no flow is registered for this type, the call does nothing.
        SseFlow sseFlow = flowMap.getOrDefault(flowToolTypeEnum, null);
        if (Objects.nonNull(sseFlow)) {
            sseFlow.flowEnd(sseEventParams, aniToolErrorMsgStatus);
        }
    }

}
