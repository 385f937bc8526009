/*
 * Serializable payload of one streamed event, tying a message and its index to its conversation,
 * built via the Lombok builder or the all-args constructor.
 */
package com.drarenor.athena.ania.knowledge.server.dto.sse;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

@Builder
@Data
@AllArgsConstructor
public class StreamEventData implements Serializable {
    private String messageId;
    private Integer messageIndex;
    private String localMessageId;
    private String conversationId;
    private EventMessageData message;
}
