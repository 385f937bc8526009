/*
 * Applies one queue entry to a listener container and restarts the container only when consumer
 * counts differ. configureAndRestart sets prefetch at once and reads the current counts through
 * getConsumersNum. If either count differs, it stops a running container, writes the new counts
 * and starts it again. Containers that are not SimpleMessageListenerContainer are left untouched.
 */
package com.drarenor.athena.framework.mq;

import java.lang.reflect.Field;

import lombok.extern.slf4j.Slf4j;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;

@Slf4j
public class ListenerContainerConfigurer {

    public void configureAndRestart(MessageListenerContainer container, RabbitMqConcurrencyProperties.QueueConfig queueConfig) {
        if (container instanceof SimpleMessageListenerContainer) {
            SimpleMessageListenerContainer simpleContainer = (SimpleMessageListenerContainer) container;
            // Prefetch is set before the counts are read, so it still applies when getConsumersNum
            // returns null and the method exits early.
            simpleContainer.setPrefetchCount(queueConfig.getPrefetchCount());
            RabbitMqConcurrencyProperties.QueueConfig mqConfig = getConsumersNum(simpleContainer);
            if (mqConfig == null) {
                return;
            }
            // restart only when the consumer counts actually change
            if (mqConfig.getMinConcurrent() != queueConfig.getMinConcurrent() ||
                    mqConfig.getMaxConcurrent() != queueConfig.getMaxConcurrent()) {
                // This flag ensures that a container which was already stopped is not started by
                // this call.
                boolean wasRunning = container.isRunning();
                if (wasRunning) {
                    log.info("stop rabbitmq container");
                    container.stop();
                }
                try {
                    // The maximum is raised first when the new minimum exceeds the current
                    // maximum, so the minimum is never written above the maximum. For example,
                    // current 2..4 and new 6..10 sets max 10, then min 6, then max 10 again.
                    if (queueConfig.getMinConcurrent() > mqConfig.getMaxConcurrent()) {
                        simpleContainer.setMaxConcurrentConsumers(queueConfig.getMaxConcurrent());
                    }
                    simpleContainer.setConcurrentConsumers(queueConfig.getMinConcurrent());
                    simpleContainer.setMaxConcurrentConsumers(queueConfig.getMaxConcurrent());
                } finally {
                    // Because this is in finally, a container that was running is started again
                    // even if a setter throws.
                    if (wasRunning) {
                        log.info("start rabbitmq container");
                        container.start();
                    }
                }
            }
        }
    }

    // the container exposes no getters for its consumer counts, so they are read via reflection
    public RabbitMqConcurrencyProperties.QueueConfig getConsumersNum(SimpleMessageListenerContainer container) {
        // Any failure, such as a field name not present in the container class, is logged and
        // returns null instead of propagating.
        try {
            Field concurrentConsumersField = SimpleMessageListenerContainer.class.getDeclaredField("concurrentConsumers");
            concurrentConsumersField.setAccessible(true);
            int concurrentConsumers = (int) concurrentConsumersField.get(container);
            Field maxConcurrentConsumersField = SimpleMessageListenerContainer.class.getDeclaredField("maxConcurrentConsumers");
            maxConcurrentConsumersField.setAccessible(true);
            int maxConcurrentConsumers = (int) maxConcurrentConsumersField.get(container);
            RabbitMqConcurrencyProperties.QueueConfig queueConfig = new RabbitMqConcurrencyProperties.QueueConfig();
            queueConfig.setMinConcurrent(concurrentConsumers);
            queueConfig.setMaxConcurrent(maxConcurrentConsumers);
            return  queueConfig;
        } catch (Exception e) {
            log.error("Unable to access concurrentConsumers field ", e);
            return null;
        }
    }
}
