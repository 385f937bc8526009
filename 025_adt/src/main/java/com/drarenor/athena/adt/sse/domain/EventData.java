/*
 * Shapes the events streamed to the assistant client over SSE: an event name plus an EventMessage
 * payload whose fields use snake_case names such as message_type and extra_info. Static builders
 * set the type and message type and, for step messages, an ExtraInfo. Builders that open a new
 * step create a call_id and store it on the AthenaMessageEvent, so later content and close
 * messages for that step can reuse it. V2 builders also wrap the content in a map that repeats the
 * title, content or status and the call_id inside the message itself.
 */
package com.drarenor.athena.adt.sse.domain;

import com.drarenor.athena.adt.agileReport.event.domain.SendMessageDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 推送给安妮的 SSE 事件: event 为事件名(SseAniaEventEnum), data 为事件内容
 */
@Data
@NoArgsConstructor
public class EventData {

    private String event;

    private EventMessage data;

    /**
     * Creates an event that carries no payload; data stays null.
     */
    public EventData(String event) {
        this.event = event;
    }

    public EventData(String event, EventMessage data) {
        this.event = event;
        this.data = data;
    }

    /**
     * Ties the messages of one processing step together by call_id; status is set only by the
     * close builders.
     */
    @Data
    public static class ExtraInfo {

        private String call_id;

        private String status;
    }

    @Data
    @NoArgsConstructor
    public static class EventMessage {

        /**
         * function_call / function_answer / tool_response / answer / follow_up
         */
        private String type;

        /**
         * SseAniaEventEnum.EventDataMessageEnum
         */
        private String message_type;

        private Object message;

        private ExtraInfo extra_info;

        /**
         * Leaves extra_info null, as the answer and follow_up builders do.
         */
        public EventMessage(String type, String message_type, Object message) {
            this.type = type;
            this.message_type = message_type;
            this.message = message;
        }

        /**
         * Every message built here has the text message type and an ExtraInfo, even when callId
         * and status are null.
         */
        private static EventMessage of(String type, Object message, String callId, String status) {
            EventMessage eventMessage = new EventMessage(type, SseAniaEventEnum.EventDataMessageEnum.TEXT.getMessageType(), message);
            ExtraInfo extraInfo = new ExtraInfo();
            extraInfo.setCall_id(callId);
            extraInfo.setStatus(status);
            eventMessage.setExtra_info(extraInfo);
            return eventMessage;
        }

        /**
         * Null title, content or status are left out of the map, but call_id is always written
         * under extra_info; e.g. ("Fetching", null, "ab12", null) gives {title=Fetching,
         * extra_info={call_id=ab12}}.
         */
        private static Map<String, Object> v2Message(String title, String content, String callId, String status) {
            Map<String, Object> message = new HashMap<>();
            if (title != null) {
                message.put("title", title);
            }
            if (content != null) {
                message.put("content", content);
            }
            if (status != null) {
                message.put("status", status);
            }
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("call_id", callId);
            message.put("extra_info", extraInfo);
            return message;
        }

        /**
         * A random UUID with its four dashes removed, giving 32 hex characters; it is stored on
         * the event when one is given so later messages can refer to the same step.
         */
        private static String newCallId(AthenaMessageEvent event) {
            String callId = UUID.randomUUID().toString().replace("-", "");
            if (event != null) {
                event.setSseCallId(callId);
            }
            return callId;
        }

        /**
         * 新的处理过程(function_call), 生成新的 call_id 并记入事件
         */
        public static EventMessage builderNewEventMessage(String type, Map<String, Object> messageObj, AthenaMessageEvent event) {
            return of(type, messageObj, newCallId(event), null);
        }

        /**
         * The same new call_id goes both into the title map and into extra_info.
         */
        public static EventMessage builderNewEventMessageV2(String type, String title, AthenaMessageEvent event) {
            String callId = newCallId(event);
            return of(type, v2Message(title, null, callId, null), callId, null);
        }

        /**
         * Takes an existing call_id, so the content stays attached to the step opened by
         * builderNewEventMessage.
         */
        public static EventMessage builderMessage(String type, String message, String callId) {
            return of(type, message, callId, null);
        }

        public static EventMessage builderMessageV2(String type, String content, String callId) {
            return of(type, v2Message(null, content, callId, null), callId, null);
        }

        /**
         * The status string is used both as the message body and as extra_info.status.
         */
        public static EventMessage builderMessageClose(String type, String callId, String status) {
            return of(type, status, callId, status);
        }

        /**
         * The message map holds only status and call_id.
         */
        public static EventMessage builderMessageCloseV2(String type, String callId, String status) {
            return of(type, v2Message(null, null, callId, status), callId, status);
        }

        /**
         * Answer messages carry no extra_info, unlike step messages.
         */
        public static EventMessage builderAnswerTextMessage(String text) {
            return new EventMessage(SseAniaEventEnum.SseEventDataTypeEnum.ANSWER.getType(),
                    SseAniaEventEnum.EventDataMessageEnum.TEXT.getMessageType(), text);
        }

        public static EventMessage builderAnswerMessage(SendMessageDTO sendMessageDTO) {
            return new EventMessage(SseAniaEventEnum.SseEventDataTypeEnum.ANSWER.getType(),
                    SseAniaEventEnum.EventDataMessageEnum.CARD.getMessageType(), sendMessageDTO);
        }

        /**
         * Copies only msgType, msgBody and msgExt from the DTO into a map, rather than sending the
         * whole DTO as builderAnswerMessage does.
         */
        public static EventMessage builderAnswerMessageV2(SendMessageDTO sendMessageDTO) {
            Map<String, Object> message = new HashMap<>();
            message.put("msgType", sendMessageDTO.getMsgType());
            message.put("msgBody", sendMessageDTO.getMsgBody());
            message.put("msgExt", sendMessageDTO.getMsgExt());
            return new EventMessage(SseAniaEventEnum.SseEventDataTypeEnum.ANSWER.getType(),
                    SseAniaEventEnum.EventDataMessageEnum.CARD.getMessageType(), message);
        }

        /**
         * 推荐指令(follow_up)
         */
        public static EventMessage builderCompletedFollowUpMessageV2(AthenaMessageEvent event) {
            // The payload is the event's sentences, sent with the text message type.
            return new EventMessage("follow_up", SseAniaEventEnum.EventDataMessageEnum.TEXT.getMessageType(), event.getSentences());
        }
    }
}
