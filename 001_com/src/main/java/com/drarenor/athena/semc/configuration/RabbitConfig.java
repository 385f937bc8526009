/*
 * Declares the shared work queue as a durable Spring bean, so the broker keeps the queue
 * definition across restarts. The public name constant lets senders and listeners refer to the
 * same queue.
 */
package com.drarenor.athena.semc.configuration;

import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Rabbit MQ配置
 *
 */
@Configuration
public class RabbitConfig {

    public static final String SEMC_WORK_COMMON_QUEUE_NAME = "semc.work.common.queue";

    /**
     * semc通用工作队列（持久化）
     */
    @Bean
    public Queue semcWorkCommonQueue() {
        return QueueBuilder.durable(SEMC_WORK_COMMON_QUEUE_NAME).build();
    }

}
