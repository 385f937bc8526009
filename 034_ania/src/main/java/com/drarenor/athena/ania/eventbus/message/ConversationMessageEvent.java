package com.drarenor.athena.ania.eventbus.message;

import com.drarenor.athena.ania.mongo.domain.ConversationMessage;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Posted on the async event bus when a conversation message was saved; retry counts the attempts
 * of its handling.
 */
@Data
@AllArgsConstructor
public class ConversationMessageEvent {

    private ConversationMessage message;

    /**
     * The listener re-posts the event with retry + 1 while this is below 3.
     */
    private int retry;
}
