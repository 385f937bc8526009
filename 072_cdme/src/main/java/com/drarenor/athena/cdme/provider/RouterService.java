/*
 * Forwards a router request's queue message to RabbitMQ through the cdmeRabbitTemplate bean. The
 * text is sent unchanged as UTF-8 bytes, with a JSON content type, to the CDC exchange and routing
 * key from ConfigConstant.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.pojo.request.RouterRequest;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 路由投递: 把 CDC 变更消息原样投到 exchange_cdc (routingKey.cdc.executeMonitor), 由 MonitorExecuteCdcListener 侦测
 */
@Service("cdmeRouterService")
public class RouterService implements IRouterService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RouterService.class);

    private final RabbitTemplate rabbitTemplate;

    public RouterService(@Qualifier("cdmeRabbitTemplate") RabbitTemplate rabbitTemplate) {
        this.rabbitTemplate = rabbitTemplate;
    }

    @Override
    public void deliver(RouterRequest request) {
        // Only the tenant id is logged, not the message body.
        LOGGER.info("路由投递CDC消息, tenantId={}", request.getTenantId());
        MessageProperties properties = new MessageProperties();
        // The content type only labels the body; the bytes are not parsed or checked as JSON here.
        properties.setContentType(MessageProperties.CONTENT_TYPE_JSON);
        // Sending a ready-made Message skips the template's message converter, so the payload
        // reaches the exchange byte for byte; a null queue message fails on getBytes before
        // anything is sent.
        rabbitTemplate.send(ConfigConstant.CDC_MQ_EXCHANGE, ConfigConstant.CDC_MQ_ROUTINGKEY,
                new Message(request.getQueueMsg().getBytes(StandardCharsets.UTF_8), properties));
    }
}
