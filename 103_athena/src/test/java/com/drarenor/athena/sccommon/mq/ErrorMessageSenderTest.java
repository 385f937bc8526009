/*
 * Sends one error alert through ErrorMessageSender, reads it back from RabbitMQ and checks its
 * JSON fields. The test declares its own exchange, queue and binding first, because the sender
 * only publishes and needs a bound queue to land in. It then receives from that queue and compares
 * the error code, app id, tenant, the custom wid and the exception text with what the exception
 * and DTO were given.
 */
package com.drarenor.athena.sccommon.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.sccommon.ScTestApplication;
import com.drarenor.athena.sccommon.constant.ErrorCodeEnum;
import com.drarenor.athena.sccommon.exception.ScTemplateInstanceException;
import com.drarenor.athena.sccommon.pojo.bo.ErrorMessageDTO;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ScTestApplication.class)
class ErrorMessageSenderTest {

    @Autowired
    private ErrorMessageSender errorMessageSender;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Test
    void sendPublishesTheAlertToTheConfiguredExchange() {
        DirectExchange exchange = new DirectExchange("sc.alert");
        // The arguments make the queue non-durable, non-exclusive and auto-delete, so it goes away
        // once its last consumer is gone.
        Queue queue = new Queue("sc.alert.test", false, false, true);
        amqpAdmin.declareExchange(exchange);
        amqpAdmin.declareQueue(queue);
        // The binding uses routing key sc.error. The receive below waits up to 5000 ms and returns
        // null if nothing arrives, which would then fail at getBody.
        amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(exchange).with("sc.error"));
        ErrorMessageDTO dto = new ErrorMessageDTO();
        dto.setTenantId("t1");
        dto.setAppCode("app1");
        dto.setTemplateId("tpl1");

        String messageId = errorMessageSender.send(new ScTemplateInstanceException(ErrorCodeEnum.INSTANCE_QUERY_ERROR, "w1", "r1"), dto);

        assertNotNull(messageId);
        Message message = rabbitTemplate.receive("sc.alert.test", 5000);
        JSONObject alert = JSONObject.parseObject(new String(message.getBody(), StandardCharsets.UTF_8));
        // The expected values follow from the exception's error code and from the test
        // application's app id.
        assertEquals("P.SC.500.0001", alert.getString("errorCode"));
        assertEquals("sccommon-test", alert.getString("appId"));
        assertEquals("t1", alert.getString("tenantId"));
        assertEquals("w1", alert.getJSONObject("custom").getString("wid"));
        assertTrue(alert.getString("exception").contains("wid = w1, rid = r1"));
    }
}
