/*
 * Registers, only when athena.mq.concurrency.enable is true, the beans that let listener consumer
 * counts and prefetch follow configuration. These are the bound properties, the configurer that
 * applies one queue's settings to a container, the updater that re-applies them to listeners found
 * in the endpoint registry, and one standalone container built from the queue list.
 */
package com.drarenor.athena.framework.mq;

import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "athena.mq.concurrency", name = "enable", havingValue = "true")
public class AthenaMQAutoConfiguration {

    @Bean
    public RabbitMqConfigUpdater rabbitMqConfigUpdater(RabbitListenerEndpointRegistry registry, ListenerContainerConfigurer listenerContainerConfigurer) {
        return new RabbitMqConfigUpdater(registry, listenerContainerConfigurer);
    }

    /**
     * Builds one container from the configured queue list; each pass of the loop adds its queue name
     * and sets consumer counts and prefetch on this same container.
     */
    @Bean
    public SimpleMessageListenerContainer messageListenerContainer(ConnectionFactory connectionFactory,
                                                                   RabbitMqConcurrencyProperties rabbitMqConcurrencyProperties) {

        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        // The container does not start with the context, so something must call start on it before
        // it consumes.
        container.setAutoStartup(false);
        // With no queues configured, the container is returned with no queue names and its default
        // consumer counts.
        if (rabbitMqConcurrencyProperties.getQueues() == null) {
            return container;
        }
        for (RabbitMqConcurrencyProperties.QueueConfig queueConfig : rabbitMqConcurrencyProperties.getQueues()) {
            container.addQueueNames(queueConfig.getQueue());
            // Each pass overwrites these values. With queues A (1..2, prefetch 5) and B (3..8,
            // prefetch 10), the container ends with 3..8 consumers and prefetch 10 for both
            // queues.
            container.setConcurrentConsumers(queueConfig.getMinConcurrent());
            container.setMaxConcurrentConsumers(queueConfig.getMaxConcurrent());
            container.setPrefetchCount(queueConfig.getPrefetchCount());
        }
        return container;
    }

    @Bean
    public RabbitMqConcurrencyProperties rabbitMqConcurrencyProperties() {
        return new RabbitMqConcurrencyProperties();
    }

    @Bean
    public ListenerContainerConfigurer listenerContainerConfigurer(){
        return new ListenerContainerConfigurer();
    }
}
