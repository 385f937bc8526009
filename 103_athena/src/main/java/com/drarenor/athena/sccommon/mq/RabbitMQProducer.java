/*
 * Thin wrapper over Spring's RabbitTemplate: each method publishes to a given exchange and routing
 * key, tags the send with a fresh random UUID as CorrelationData and returns that UUID; the ttl
 * overloads add a per-message expiration through SCMessagePostProcessor.
 */
package com.drarenor.athena.sccommon.mq;

import java.util.Map;
import java.util.UUID;

import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RabbitMQProducer {

    @Autowired
    private RabbitTemplate template;

    /**
     * 第一种、普通消息发送，不设置消息过期时间方式
     */
    public String sendMessage(String exchange, String routeKey, Map<String, Object> paramMap) {
        // The returned id is the one carried in CorrelationData, so a caller can match it against
        // publisher confirm callbacks when those are configured.
        String messageId = UUID.randomUUID().toString();
        template.convertAndSend(exchange, routeKey, paramMap, new CorrelationData(messageId));
        return messageId;
    }

    /**
     * 第二种、普通消息发送，设置消息过期时间方式
     */
    public String sendMessage(String exchange, String routeKey, Map<String, Object> paramMap, int ttl) {
        // ttl becomes the message's expiration property, which RabbitMQ reads as milliseconds; for
        // example 60000 lets the message wait in a queue for one minute.
        SCMessagePostProcessor messageProcessor = new SCMessagePostProcessor(ttl);
        String messageId = UUID.randomUUID().toString();

        template.convertAndSend(exchange, routeKey, paramMap, messageProcessor, new CorrelationData(messageId));
        return messageId;
    }


    /**
     * Like the Map variant but takes any payload, leaving its conversion to the template's
     * configured message converter.
     */
    public String convertAndSend(String exchange, String routeKey, Object message) {
        String messageId = UUID.randomUUID().toString();
        template.convertAndSend(exchange, routeKey, message, new CorrelationData(messageId));
        return messageId;
    }

    public String convertAndSend(String exchange, String routeKey, Object message, int ttl) {
        SCMessagePostProcessor messageProcessor = new SCMessagePostProcessor(ttl);
        String messageId = UUID.randomUUID().toString();

        template.convertAndSend(exchange, routeKey, message, messageProcessor, new CorrelationData(messageId));
        return messageId;
    }
}
