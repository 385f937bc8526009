/*
 * Publishes action outcomes through the Spring bean engineRabbitTemplate, looked up via
 * ContextUtils at every send. The exchange and both routing keys are read from the application
 * properties once, when the class loads, each with a built-in default. Success messages are a JSON
 * map of tenant, current action, source and parameters. Exception messages are the text that
 * ExceptionMessageDto gives.
 */
package com.drarenor.athena.executionengine.util;

import com.drarenor.app.common.DWApplicationPropertiesUtils;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.model.mq.ExceptionMessageDto;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * Announces the outcome of an action on RabbitMQ: to the exchange engine.mq.exchange, with routing
 * key engine.mq.success-routing-key or engine.mq.exception-routing-key. A failed send is only
 * logged.
 */
public class MqSendUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(MqSendUtils.class);

    /**
     * Read at class load, so a change to the property takes effect only after a restart.
     */
    private static final String EXCHANGE = DWApplicationPropertiesUtils.getProperty("application", "engine.mq.exchange", "ExecutionEngine");

    private static final String SUCCESS_ROUTING_KEY = DWApplicationPropertiesUtils.getProperty("application", "engine.mq.success-routing-key", "ExecutionEngine.success");

    private static final String EXCEPTION_ROUTING_KEY = DWApplicationPropertiesUtils.getProperty("application", "engine.mq.exception-routing-key", "ExecutionEngine.exception");

    public static void sendSuccessMessage(ExecuteContext context, String source, Map<String, Object> param) {
        // A plain HashMap, so the JSON key order is not fixed. JsonUtil writes repeated objects in
        // param out in full.
        Map<String, Object> message = new HashMap<>();
        message.put("tenantId", context.getTenantId());
        message.put("actionId", context.getCurrentActionId());
        message.put("source", source);
        message.put("param", param);
        send(SUCCESS_ROUTING_KEY, JsonUtil.getJsonString(message));
    }

    public static void sendExceptionMessage(ExecuteContext context, String exception) {
        // createdTime is formatted to the second in the JVM's default time zone.
        String createdTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Each exception message gets a fresh random UUID and the request's messageId. The body
        // sent is ExceptionMessageDto's toString output, not JSON built here.
        ExceptionMessageDto message = new ExceptionMessageDto(UUID.randomUUID().toString(), context.getTenantId(), null,
                context.getMessageId(), null, exception, createdTime, context.getCurrentActionId());
        send(EXCEPTION_ROUTING_KEY, message.toString());
    }

    /**
     * Any failure, including a missing bean or an unreachable broker, is logged with the routing
     * key and message and then swallowed, so callers never see it.
     */
    private static void send(String routingKey, String message) {
        try {
            ContextUtils.getBean("engineRabbitTemplate", RabbitTemplate.class).convertAndSend(EXCHANGE, routingKey, message);
        } catch (Exception e) {
            LOGGER.error("执行引擎发送MQ消息失败, routingKey:{}, message:{}", routingKey, message, e);
        }
    }
}
