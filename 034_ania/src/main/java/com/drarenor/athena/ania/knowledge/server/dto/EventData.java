package com.drarenor.athena.ania.knowledge.server.dto;

import com.drarenor.athena.ania.knowledge.server.dto.sse.StreamEventData;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An SSE event of an answer stream: event is the event name (SseEventlEnum), data its content.
 */
@Data
@NoArgsConstructor
public class EventData implements Serializable {

    protected String event;

    /**
     * May be null when built from the event name alone; SseEventContext checks it before reading
     * the type.
     */
    protected EventMessage data;

    private String eventId;

    /**
     * Defaults to the creation time of the object; a deserialized value replaces it.
     */
    private Long eventTime = System.currentTimeMillis();

    public EventData(String event) {
        this.event = event;
    }

    public EventData(String event, EventMessage data) {
        this.event = event;
        this.data = data;
    }

    /**
     * Builds only type, message_type and message; the message ids and eventData stay null.
     */
    public EventData(String event, String type, String messageType, String message) {
        this.event = event;
        this.data = new EventMessage(type, messageType, message);
    }

    /**
     * type: answer / verbose / function_call / function_answer / tool_response / follow_up;
     * message_type: text / file / card. The ids say which message the event belongs to.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EventMessage implements Serializable {

        protected String type;

        protected String message_type;

        protected String message;

        private String messageId;

        private Integer messageIndex;

        private String localMessageId;

        private String conversationId;

        private StreamEventData eventData;

        public EventMessage(String type, String message_type, String message) {
            this.type = type;
            this.message_type = message_type;
            this.message = message;
        }
    }
}
