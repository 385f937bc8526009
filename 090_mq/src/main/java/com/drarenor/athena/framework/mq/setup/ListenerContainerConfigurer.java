/*
 * Applies one queue's consumer settings to a running or idle SimpleMessageListenerContainer, where
 * each null field means leave that setting as is. Prefetch is set in place. Consumer counts are
 * changed with the container stopped and are restarted only if it had been running. Other
 * container types are ignored.
 */
package com.drarenor.athena.framework.mq.setup;

import lombok.extern.slf4j.Slf4j;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;

/**
 * 按队列消费者配置调整容器，空值表示该项不变
 */
@Slf4j
public class ListenerContainerConfigurer {

    public void configureAndRestart(MessageListenerContainer container, RabbitMqConcurrencyProperties.QueueConsumerConfig queueConfig) {
        if (!(container instanceof SimpleMessageListenerContainer)) {
            return;
        }
        SimpleMessageListenerContainer simpleContainer = (SimpleMessageListenerContainer) container;
        // Prefetch is set without a stop, and when neither min nor max is given, the method
        // returns before touching the container's run state.
        if (queueConfig.getPrefetchCount() != null) {
            simpleContainer.setPrefetchCount(queueConfig.getPrefetchCount());
        }
        if (queueConfig.getMinConcurrent() == null && queueConfig.getMaxConcurrent() == null) {
            return;
        }
        // The run state is saved so that only a container that was running is started again, and
        // the finally block restarts it even if a setter throws.
        boolean wasRunning = container.isRunning();
        if (wasRunning) {
            log.info("stop rabbitmq container");
            container.stop();
        }
        try {
            if (queueConfig.getMinConcurrent() != null) {
                // Min goes first so lowering both works: from 5-8 to 1-3, min 1 is valid under max
                // 8, then max 3 is valid above 1. Raising both fails here: from 1-3 to 5-8, min 5
                // exceeds max 3, so the catch sets max 8 first and then min 5. With no new max
                // there is no way out, and the error is rethrown.
                try {
                    simpleContainer.setConcurrentConsumers(queueConfig.getMinConcurrent());
                } catch (IllegalArgumentException e) {
                    if (queueConfig.getMaxConcurrent() == null) {
                        throw e;
                    }
                    simpleContainer.setMaxConcurrentConsumers(queueConfig.getMaxConcurrent());
                    simpleContainer.setConcurrentConsumers(queueConfig.getMinConcurrent());
                }
            }
            if (queueConfig.getMaxConcurrent() != null) {
                simpleContainer.setMaxConcurrentConsumers(queueConfig.getMaxConcurrent());
            }
        } finally {
            if (wasRunning) {
                log.info("start rabbitmq container");
                container.start();
            }
        }
    }
}
