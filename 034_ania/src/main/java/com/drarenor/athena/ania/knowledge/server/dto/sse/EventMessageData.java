package com.drarenor.athena.ania.knowledge.server.dto.sse;

import com.drarenor.athena.ania.common.enums.SseEventlEnum;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Message part of a stream event: its message type, the content as sent to the front end, the plain
 * text and extra data.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EventMessageData implements Serializable {

    private String messageType;

    private String content;

    private String text;

    /**
     * Free-form; its shape depends on the message type.
     */
    private Object extra;

    /**
     * Stores the enum's message type string, so messageType holds a value the enum defines.
     */
    public EventMessageData(SseEventlEnum.EventDataMessageEnum messageType, String content, String text, Object extra) {
        this(messageType.getMessageType(), content, text, extra);
    }
}
