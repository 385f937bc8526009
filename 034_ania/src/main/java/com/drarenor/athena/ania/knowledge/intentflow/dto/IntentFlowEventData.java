/*
 * An SSE event that pairs an event name with a tool-call message. The message carries a status, an
 * extra_info JSON object with a call id, flow event type and tool type, and a message string
 * holding JSON. Lombok @Data generates the accessors, alongside the two hand-written setters that
 * build the JSON parts.
 */
package com.drarenor.athena.ania.knowledge.intentflow.dto;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;

import java.util.UUID;

import lombok.Data;

/**
 * 流程
 */
@Data
public class IntentFlowEventData extends EventData {

    /**
     * 构建构造器
     *
     * @param event                event
     * @param intentEventMessage intentEventMessage
     */
    public IntentFlowEventData(SseEventlEnum event, IntentEventMessage intentEventMessage) {
        // Sets the event and data fields inherited from EventData directly, taking the event name
        // from the enum.
        this.event = event.getEvent();
        this.data = intentEventMessage;
    }

    @Data
    public static class IntentEventMessage extends EventMessage {

        /**
         * 执行结果状态
         */
		private String status;

        /**
         * Lombok keeps the field name as it stands, so its generated setter is
         * setExtra_info(JSONObject), separate from setExtraInfo below.
         */
        private JSONObject extra_info;

        /**
         * 设置extraInfo
         *
         * @param intentFlowToolType intentFlowToolType
         */
        public void setExtraInfo(SseFlowToolTypeEnum intentFlowToolType) {
            JSONObject extra_info = new JSONObject();
            // A new random UUID with its hyphens removed (32 hex characters) on every call, so
            // each flow start gets its own call id.
            extra_info.fluentPut("call_id", UUID.randomUUID().toString().replace("-", ""));
            extra_info.fluentPut("flow_event_type", intentFlowToolType.getFlowEventType());
            extra_info.fluentPut("tool_type", intentFlowToolType.getType());
            this.extra_info = extra_info;
        }

        /**
         * 设置message title
         *
         * @param message message
         */
        public void setMessageName(String message) {
            // Replaces the whole message with {"name": message}, dropping any keys such as
            // errorMsg that were added earlier. flowStart therefore calls it before anything else
            // extends the JSON.
            JSONObject messageJo = new JSONObject();
            messageJo.fluentPut("name", message);
            this.message = messageJo.toString();
        }
    }

}
