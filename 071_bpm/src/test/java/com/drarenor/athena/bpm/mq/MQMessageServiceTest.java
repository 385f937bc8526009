package com.drarenor.athena.bpm.mq;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.bpm.BpmTestConfig;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(BpmTestConfig.class)
@TestPropertySource(properties = BpmTestConfig.PROPERTIES)
class MQMessageServiceTest {

    @Autowired
    MQMessageService mqMessageService;
    @Autowired
    RabbitTemplate rabbitTemplate;
    @Autowired
    RabbitAdmin rabbitAdmin;
    @Autowired
    MongoTemplate mongo;

    @Test
    void sendsWithConfirmAndLogsTheMessage() throws Exception {
        rabbitAdmin.declareQueue(new Queue("bpm.test.orders", false, false, true));
        rabbitAdmin.purgeQueue("bpm.test.orders");

        mqMessageService.send("", "bpm.test.orders", Map.of("orderId", 7));

        Message received = rabbitTemplate.receive("bpm.test.orders", 5000);
        assertThat(new String(received.getBody(), StandardCharsets.UTF_8)).isEqualTo("{\"orderId\":7}");
        String traceId = received.getMessageProperties().getHeader(MQConstants.MESSAGE_TRACE_ID);
        MQMessage logged = null;
        for (int i = 0; i < 50 && (logged == null || logged.getStatus() != MQConstants.STATUS_SUCCESS); i++) {
            Thread.sleep(100);
            logged = mongo.findOne(new Query(Criteria.where("traceId").is(traceId)), MQMessage.class, MQConstants.MQ_MESSAGES);
        }
        assertThat(logged.getStatus()).isEqualTo(MQConstants.STATUS_SUCCESS);
        assertThat(logged.getRoutingKey()).isEqualTo("bpm.test.orders");
    }
}
