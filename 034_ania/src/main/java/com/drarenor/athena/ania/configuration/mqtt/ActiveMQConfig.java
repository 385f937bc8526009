/*
 * Declares three durable RabbitMQ queues as Spring beans, taking each queue name from YunXinConfig
 * at startup. A null name from that configuration would make queue construction fail while the
 * context starts.
 */
package com.drarenor.athena.ania.configuration.mqtt;

import com.drarenor.athena.ania.configuration.YunXinConfig;

import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * When the auto-startup property is absent or not exactly true, none of these queue beans are
 * created.
 */
@Configuration
@ConditionalOnProperty(name = "spring.rabbitmq.listener.simple.auto-startup", havingValue = "true")
public class ActiveMQConfig {

    @Autowired
    private YunXinConfig yunXinConfig;

    /**
     * 定义一个消息队列
     */
    @Bean
    public Queue atzMsgQueueTopic() {
        // The second argument marks the queue durable, so the broker keeps the queue across broker
        // restarts.
        return new Queue(yunXinConfig.getAtzMsgQueueName(), true);
    }

    @Bean
    public Queue msgQueueTopic() {
        return new Queue(yunXinConfig.getMsgQueueName(), true);
    }

    @Bean
    public Queue knowledgeQueueTopic() {
        return new Queue(yunXinConfig.getKnowledgeQueueName(), true);
    }

}
