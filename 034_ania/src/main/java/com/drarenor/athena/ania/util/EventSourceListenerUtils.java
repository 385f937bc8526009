/*
 * Turns raw intent-flow messages, which are JSON objects with a "type" and a "message" field, into
 * EventData values for the SSE channel. convertEventData reads the type and hands the message to
 * one converter. The verbose, follow-up and answer converters build an EventMessageData and pass
 * it to buildEventData. The function converter assembles an IntentEventMessage itself. Each event
 * returned carries, in its nested StreamEventData, the answer message id and index from
 * SseEventParams and the local message id and conversation id of its question message; a null
 * return means the message yields no event.
 */
package com.drarenor.athena.ania.util;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.knowledge.server.dto.sse.EventMessageData;
import com.drarenor.athena.ania.knowledge.server.dto.sse.StreamEventData;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;

import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventSourceListenerUtils {

    private static final Logger log = LoggerFactory.getLogger(EventSourceListenerUtils.class);

    private static final Logger LOGGER = LoggerFactory.getLogger(EventSourceListenerUtils.class);

    private EventSourceListenerUtils() {
    }

    /**
     * 将消息转成事件对象
     */
    public static EventData convertEventData(JSONObject data, SseEventParams sseEventParams) {
        // The type string is mapped by SseEventDataTypeEnum.getEventDataType; an unknown or
        // missing type gives null, and the message is dropped.
        String eventType = MapUtils.getString(data, "type");
        SseEventlEnum.SseEventDataTypeEnum eventDataType = SseEventlEnum.SseEventDataTypeEnum.getEventDataType(eventType);
        if (Objects.isNull(eventDataType)) {
            return null;
        }
        // FUNCTION_CALL, TOOL_RESPONSE and FUNCTION_ANSWER share one converter that branches on
        // the type passed in; any enum constant not listed falls out of the switch to the final
        // return null.
        switch (eventDataType) {
            case ANSWER:
                return convertAnswerEventData(data, sseEventParams);
            case FUNCTION_CALL:
            case TOOL_RESPONSE:
            case FUNCTION_ANSWER:
                return convertFunctionEventData(data, sseEventParams, eventDataType);
            case VERBOSE:
                return convertVerboseEventData(data, sseEventParams);
            case FOLLOW_UP:
                return convertFollowUpEventData(data, sseEventParams);
        }
        return null;
    }

    /**
     * 创建转写数据
     *
     * @param data          意图编排原始消息
     * @param sseEventParam 智能对话相关请求参数
     * @return 针对前端理解的sse通道数据
     */
    public static EventData convertVerboseEventData(JSONObject data, SseEventParams sseEventParam) {
        // The message text goes out unchanged as TEXT content, even when it is null, and the event
        // is MESSAGE_COMPLETED, unlike answers, which go out as MESSAGE_DELTA.
        String message = MapUtils.getString(data, "message");
        EventMessageData messageData = EventMessageData.builder().content(message)
                .messageType(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType()).build();
        return buildEventData(sseEventParam, SseEventlEnum.MESSAGE_COMPLETED,
                SseEventlEnum.SseEventDataTypeEnum.VERBOSE, messageData);
    }


    /**
     * 创建关联问题推荐数据
     *
     * @param data          意图编排原始消息
     * @param sseEventParam 智能对话相关请求参数
     * @return 针对前端理解的sse通道数据
     */
    public static EventData convertFollowUpEventData(JSONObject data, SseEventParams sseEventParam) {
        // Same shape as the verbose converter; only the data type FOLLOW_UP differs.
        String message = MapUtils.getString(data, "message");
        EventMessageData messageData = EventMessageData.builder().content(message)
                .messageType(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType()).build();
        return buildEventData(sseEventParam, SseEventlEnum.MESSAGE_COMPLETED,
                SseEventlEnum.SseEventDataTypeEnum.FOLLOW_UP, messageData);
    }

    /**
     * 创建函数执行或等待数据
     *
     * @param data          意图编排原始消息
     * @param sseEventParam 智能对话相关请求参数
     * @param functionType  消息类型
     * @return 针对前端理解的sse通道数据
     */
    public static EventData convertFunctionEventData(JSONObject data, SseEventParams sseEventParam, SseEventlEnum.SseEventDataTypeEnum functionType) {
        String message = MapUtils.getString(data, "message");
        LOGGER.info("convertFunctionEventData message:{}", message);
        // The message field must itself hold a JSON object in text form; null, plain text or a
        // JSON array yields no event.
        if (Objects.isNull(message) || !JSON.isValidObject(message)) {
            return null;
        }
        // The text is parsed twice: the fastjson object is only read for title, status and content
        // below, while the hutool bean is the object that is filled in and returned.
        JSONObject function = JSON.parseObject(message);
        IntentFlowEventData.IntentEventMessage intentEventMessage = JSONUtil.toBean(message, IntentFlowEventData.IntentEventMessage.class);
        // A message without a non-empty extra_info map is dropped, so each function event sent
        // carries that map.
        if (Objects.isNull(intentEventMessage) || MapUtils.isEmpty(intentEventMessage.getExtra_info())) {
            return null;
        }
        // Function calls and tool responses are sent as completed events; only FUNCTION_ANSWER
        // switches to MESSAGE_DELTA further down.
        String event = SseEventlEnum.MESSAGE_COMPLETED.getEvent();
        switch (functionType) {
            case FUNCTION_CALL:
                // There is no break after this case, so a FUNCTION_CALL also runs the
                // TOOL_RESPONSE status step: a call without title shows "..." and a missing status
                // becomes "fail".
                String title = MapUtils.getString(function, "title", "...");
                intentEventMessage.setMessageName(title);
            case TOOL_RESPONSE:
                String status = MapUtils.getString(function, "status", "fail");
                intentEventMessage.setStatus(status);
                break;
            case FUNCTION_ANSWER:
                // An answer chunk needs a non-empty content field, and that text replaces the
                // bean's message before sending.
                String text = MapUtils.getString(function, "content");
                if (StringUtils.isEmpty(text)) {
                    return null;
                }
                intentEventMessage.setMessage(text);
                event = SseEventlEnum.MESSAGE_DELTA.getEvent();
                break;
        }
        // The type and message_type set here override whatever the parsed JSON held.
        intentEventMessage.setType(functionType.getType());
        intentEventMessage.setMessage_type(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType());
        // The nested content is the original raw JSON string, not the replaced text, so the event
        // holds both forms.
        EventMessageData messageData = EventMessageData.builder().content(message)
                .messageType(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType()).build();
        // The question message is read without a null check, so SseEventParams must carry one.
        ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
        intentEventMessage.setEventData(StreamEventData.builder().message(messageData)
                .messageId(sseEventParam.getAnswerMessageId())
                .messageIndex(sseEventParam.getAnswerMessageIndex())
                .localMessageId(questionMessage.getLocalMessageId())
                .conversationId(questionMessage.getConversationId()).build());
        return new EventData(event, intentEventMessage);
    }

    /**
     * 创建答案消息数据
     *
     * @param data          意图编排原始消息
     * @param sseEventParam 智能对话相关请求参数
     * @return 针对前端理解的sse通道数据
     */
    public static EventData convertAnswerEventData(JSONObject data, SseEventParams sseEventParam) {
        LOGGER.info("convertAnswerEventData is start data:{}", BaseUseUtils.toJsonString(data));
        String message = MapUtils.getString(data, "message");
        // An empty or missing message produces no event, which keeps blank deltas off the stream.
        if (StringUtils.isEmpty(message)) {
            LOGGER.info("convertAnswerEventData message isEmpty data:{}", BaseUseUtils.toJsonString(data));
            return null;
        }
        LOGGER.info("convertAnswerEventData message:{}", message);
        // A missing message_type counts as TEXT.
        String messageType = MapUtils.getString(data, "message_type", SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType());
        EventMessageData messageData;
        // Text is wrapped as a one-key JSON object: for message hi, content becomes an object
        // whose only key is the TEXT message-type code and whose value is hi, while the text field
        // keeps the bare hi.
        if (SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType().equals(messageType)) {
            String text = new JSONObject().fluentPut(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), message).toJSONString();
            messageData = EventMessageData.builder().text(message).content(text).messageType(messageType).build();
        } else if (SseEventlEnum.EventDataMessageEnum.CARD.getMessageType().equals(messageType) || SseEventlEnum.EventDataMessageEnum.FILE.getMessageType().equals(messageType)) {
            // Card and file messages pass through with content equal to the raw message string.
            messageData = EventMessageData.builder().text(message).content(message).messageType(messageType).build();
        } else {
            // Any other type is wrapped exactly like TEXT but keeps its own messageType label.
            String text = new JSONObject().fluentPut(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), message).toJSONString();
            messageData = EventMessageData.builder().text(message).content(text).messageType(messageType).build();
        }
        // Every answer goes out as MESSAGE_DELTA with data type ANSWER.
        return buildEventData(sseEventParam, SseEventlEnum.MESSAGE_DELTA, SseEventlEnum.SseEventDataTypeEnum.ANSWER, messageData);
    }

    /**
     * 构建流事件数据
     *
     * @param sseEventParam      sse请求参数
     * @param eventEnum          事件类型
     * @param eventDataTypeEnum  事件数据类型
     * @param messageData        消息数据
     * @return 事件数据
     */
    public static EventData buildEventData(SseEventParams sseEventParam, SseEventlEnum eventEnum, SseEventlEnum.SseEventDataTypeEnum eventDataTypeEnum,
                                           EventMessageData messageData) {
        // The question message is dereferenced without a check, so SseEventParams must carry one.
        ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
        // Type, message type and content are copied onto the top-level EventMessage, and the full
        // messageData is nested again in StreamEventData, with the same four identifiers set on
        // both levels.
        EventData.EventMessage event = new EventData.EventMessage(eventDataTypeEnum.getType(), messageData.getMessageType(), messageData.getContent());
        event.setMessageId(sseEventParam.getAnswerMessageId());
        event.setMessageIndex(sseEventParam.getAnswerMessageIndex());
        event.setLocalMessageId(questionMessage.getLocalMessageId());
        event.setConversationId(questionMessage.getConversationId());
        event.setEventData(StreamEventData.builder().message(messageData)
                .messageId(sseEventParam.getAnswerMessageId())
                .messageIndex(sseEventParam.getAnswerMessageIndex())
                .localMessageId(questionMessage.getLocalMessageId())
                .conversationId(questionMessage.getConversationId()).build());
        return new EventData(eventEnum.getEvent(), event);
    }
}
