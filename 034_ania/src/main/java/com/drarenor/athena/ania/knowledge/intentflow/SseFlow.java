/*
 * Tracks one tool-call message per request id and flow type in a timed cache whose entries expire
 * after 15 minutes (15 * 60 * 1000 ms), and pushes it to the client as a completed-message event.
 * flowStart builds and caches a FUNCTION_CALL message, runs the subclass hook and sends it.
 * flowEnd needs that cached FUNCTION_CALL message: it marks it as a success or fail TOOL_RESPONSE,
 * runs its hook and sends it. sendFlowDong then evicts the entry. Both entry points log exceptions
 * instead of rethrowing them.
 */
package com.drarenor.athena.ania.knowledge.intentflow;

import cn.hutool.cache.impl.TimedCache;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.enums.SseFlowToolTypeEnum;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.JsonUtil;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 流程抽象
 */
public abstract class SseFlow {
	private static final Logger log = LoggerFactory.getLogger(SseFlow.class);
	/**
	 * Used by sendEventData to log every event before it is emitted; field injection sets it only
	 * on instances created by Spring.
	 */
	@Autowired
	private SseEventDataService sseEventDataService;

	/**
	 * 流程结束事件
	 */
	protected SseEventlEnum messageCompleted = SseEventlEnum.MESSAGE_COMPLETED;

	/**
	 * 流程消息
	 */
	protected TimedCache<String, IntentFlowEventData.IntentEventMessage> intentEventMap = new TimedCache<>(15 * 60 * 1000, new ConcurrentHashMap<>());

	/**
	 * 获取流程类型
	 *
	 * @return SseFlowToolTypeEnum
	 */
	public abstract SseFlowToolTypeEnum getFlowType();

	/**
	 * 流程通用：工具开始
	 * @param sseEventParams
	 */
	public void flowStart(SseEventParams sseEventParams) {
		try {
			IntentFlowEventData.IntentEventMessage intentEventMessage = new IntentFlowEventData.IntentEventMessage();
			// Generates a fresh call_id, and flowEnd updates this same object, so the end event
			// carries the same id as the start event.
			intentEventMessage.setExtraInfo(getFlowType());
			intentEventMessage.setMessageName(getFlowType().getTitle(sseEventParams));
			intentEventMessage.setMessage_type(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType());
			intentEventMessage.setType(SseEventlEnum.SseEventDataTypeEnum.FUNCTION_CALL.getType());
			// Marks the call as in progress; flowEnd replaces this with success or fail.
			intentEventMessage.setStatus("available");
			// Must be cached before the hook runs, because specificStart and sendFlowDong read the
			// message back through getIntentEventMessage.
			putIntentEventMessage(sseEventParams, intentEventMessage);
			// 钩子函数：流程开始
			specificStart(sseEventParams);
			// The type is still FUNCTION_CALL here, so sendFlowDong keeps the entry for the later
			// flowEnd.
			sendFlowDong(sseEventParams);
		} catch (Exception e) {
			log.error("SseFlow.flowStart flowEnd sseFlowToolTypeEnum:{},sseEventParams:{}", getFlowType().getTitle(sseEventParams),JsonUtil.toJSONString(sseEventParams), e);
		}
	}

	/**
	 * 流程结束 功能工具状态 success
	 *
	 * @param sseEventParams sseEventParams
	 */
	public void flowEnd(SseEventParams sseEventParams) {
		// With no status given, the flow ends as a success.
		flowEnd(sseEventParams, "success");
	}

	/**
	 * 流程结束
	 *
	 * @param sseEventParams  sseEventParams
	 * @param isAniToolInvarianceStatus isAniToolInvarianceStatus
	 */
	public void flowEnd(SseEventParams sseEventParams, Boolean isAniToolInvarianceStatus) {
		// true maps to "success" and false to "fail". The Boolean is unboxed outside flowEnd's
		// try, so a null reaches the caller as a NullPointerException.
		flowEnd(sseEventParams, isAniToolInvarianceStatus ? "success" : "fail");
	}

	/**
	 * 流程结束
	 *
	 * @param sseEventParams sseEventParams
     * @param aniToolErrorMsgStatus aniToolErrorMsgStatus
	 */
	public void flowEnd(SseEventParams sseEventParams, String aniToolErrorMsgStatus) {
		try {
			IntentFlowEventData.IntentEventMessage intentEventMessage = getIntentEventMessage(sseEventParams);
			// Returns without sending when flowStart never ran, the entry expired, or the flow
			// already ended and was evicted, so a repeated flowEnd emits nothing.
			if (Objects.isNull(intentEventMessage) || !Objects.equals(SseEventlEnum.SseEventDataTypeEnum.FUNCTION_CALL.getType(), intentEventMessage.getType())) {
				return;
			}
			// Only the exact string "success" counts as success. Any other value, including "fail"
			// or null, is stored as error text. For example, "timeout" gives status fail and a
			// message of {"name":…,"errorMsg":"timeout"}.
			if (Objects.equals(aniToolErrorMsgStatus, "success")) {
				intentEventMessage.setStatus("success");
			} else {
				//设置错误流程
				intentEventMessage.setStatus("fail");
				String message = intentEventMessage.getMessage();
				// The message is the JSON string from setMessageName, or from a subclass's
				// specificStart, so it is parsed, extended and reserialized.
				JSONObject messageJson = JSONObject.parseObject(message);
				messageJson.fluentPut("errorMsg", aniToolErrorMsgStatus);
				intentEventMessage.setMessage(messageJson.toString());
			}
			// sendFlowDong checks for this type to decide that the flow is over and its cache
			// entry can be removed.
			intentEventMessage.setType(SseEventlEnum.SseEventDataTypeEnum.TOOL_RESPONSE.getType());
			putIntentEventMessage(sseEventParams, intentEventMessage);
			// 钩子函数：流程结束
			specificEnd(sseEventParams);
			sendFlowDong(sseEventParams);
		} catch (Exception e) {
			log.error("SseFlow.flowEnd flowEnd sseFlowToolTypeEnum:{},sseEventParams:{}", getFlowType().getTitle(sseEventParams), JsonUtil.toJSONString(sseEventParams), e);
		}
	}

	/**
	 * 发送流程
	 *
	 * @param sseEventParams sseEventParams
	 */
	public void sendFlowDong(SseEventParams sseEventParams) {
		try {
			IntentFlowEventData.IntentEventMessage intentEventMessage = getIntentEventMessage(sseEventParams);
			// Start and end events both go out under the MESSAGE_COMPLETED event.
			EventData intentFlow = new IntentFlowEventData(messageCompleted, intentEventMessage);
			// Passes an ObjectUtil.clone copy rather than the cached object that flowEnd later
			// changes.
			sendEventData(sseEventParams, ObjectUtil.clone(intentFlow));
		} finally {
			// Removes the entry stored under "<id>_<flowType>" once the flow has ended.
			IntentFlowEventData.IntentEventMessage sentMessage = getIntentEventMessage(sseEventParams);
			// Sits in finally so that eviction still runs when sending throws. It runs only for
			// TOOL_RESPONSE, so the send at start keeps the entry.
			if (Objects.nonNull(sentMessage) && Objects.equals(SseEventlEnum.SseEventDataTypeEnum.TOOL_RESPONSE.getType(), sentMessage.getType())) {
				// The key must be built exactly as in getIntentEventMessage and
				// putIntentEventMessage.
				intentEventMap.remove(sseEventParams.getId() + "_" + getFlowType());
			}
		}
	}

	/**
	 * 开始时行为
	 *
	 * @param sseEventParams sseEventParams
	 */
	public abstract void specificStart(SseEventParams sseEventParams);

	/**
	 * 结束时行为
	 *
	 * @param sseEventParams sseEventParams
	 */
	public abstract void specificEnd(SseEventParams sseEventParams);

	/**
	 * 获取单个流程消息
	 *
	 * @param sseEventParams sseEventParams
	 * @return IntentEventMessage
	 */
	public IntentFlowEventData.IntentEventMessage getIntentEventMessage(SseEventParams sseEventParams) {
		// The key is "<id>_<flowType>" with the flow type's string form, so different flow types
		// under one request id are separate entries. Returns null when the entry is absent or
		// expired.
		return intentEventMap.get(sseEventParams.getId() + "_" + getFlowType());
	}

	/**
	 * 保持单个流程消息
	 *
	 * @param sseEventParams       sseEventParams
	 * @param intentEventMessage intentEventMessage
	 */
	public void putIntentEventMessage(SseEventParams sseEventParams, IntentFlowEventData.IntentEventMessage intentEventMessage) {
		// Overwrites any entry under the same key, so a second flowStart for the same request and
		// flow type replaces the first message.
		intentEventMap.put(sseEventParams.getId() + "_" + getFlowType(), intentEventMessage);
	}

	/**
	 * 发送eventData
	 *
	 * @param sseEventParam sseEventParam
	 * @param data          data
	 */
	public void sendEventData(SseEventParams sseEventParam, EventData data) {
		try {
			// Logged before emitting, so the event is recorded even when no emitter is connected.
			sseEventDataService.saveEventDataLog(sseEventParam,data);
			SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParam.getId());
			SseEventContext.setAnswer(sseEventParam.getId(), data);
			// With no emitter for this request id, the event is only logged and stored as the
			// answer.
			if (Objects.nonNull(sseEmitter)) {
				SseEmitterUtils.send(sseEmitter, data);
			}
		} catch (IOException ex) {
			// Only IOException is caught here. Other exceptions propagate to flowStart or flowEnd,
			// which log them.
			log.error("SseFlow.sendEventData is error EventData:{}", BaseUseUtils.toJsonString(data), ex);
		}
	}
}
