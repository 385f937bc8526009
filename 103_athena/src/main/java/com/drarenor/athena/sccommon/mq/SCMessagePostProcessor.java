/*
 * Message post-processor that stamps each outgoing message with a fixed expiration taken from the
 * ttl given at construction.
 */
package com.drarenor.athena.sccommon.mq;

import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;

public class SCMessagePostProcessor implements MessagePostProcessor {

    private final Integer ttl;

    public SCMessagePostProcessor(Integer ttl) {
        this.ttl = ttl;
    }

    @Override
    public Message postProcessMessage(Message message) throws AmqpException {
        // The expiration property is a string, so a ttl of 5000 is stored as "5000".
        message.getMessageProperties().setExpiration(ttl.toString());
        return message;
    }
}
