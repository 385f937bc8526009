/*
 * Registers per-queue RabbitMQ consumer concurrency beans only when athena.mq.concurrency.enable
 * is "true": one shared ListenerContainerConfigurer, an updater for registry containers, and one
 * listener container that consumes every configured queue.
 */
package com.drarenor.athena.framework.mq.setup;

import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "athena.mq.concurrency", name = "enable", havingValue = "true")
public class AthenaMQAutoConfiguration {
	@Autowired
	private RabbitMqConcurrencyProperties rabbitMqConcurrencyProperties;

	@Bean
	public RabbitMqConfigUpdater rabbitMqConfigUpdater(RabbitListenerEndpointRegistry registry, ListenerContainerConfigurer listenerContainerConfigurer) {
		return new RabbitMqConfigUpdater(registry, listenerContainerConfigurer);
	}

	@Bean
	public SimpleMessageListenerContainer messageListenerContainer(ConnectionFactory connectionFactory, RabbitMqConcurrencyProperties rabbitMqConcurrencyProperties) {
		SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
		container.setConnectionFactory(connectionFactory);
		// The context will not start this container automatically at startup.
		container.setAutoStartup(false);
		// With no queue list, the container is returned with no queues added and no configuration
		// applied.
		if (rabbitMqConcurrencyProperties.getQueueConsumers() == null) {
			return container;
		}
		for (RabbitMqConcurrencyProperties.QueueConsumerConfig queueConfig : rabbitMqConcurrencyProperties.getQueueConsumers()) {
			container.addQueueNames(queueConfig.getQueue());
			// Calling the @Bean method through the configuration proxy yields the singleton
			// configurer. configureAndRestart then runs once per queue config on this same
			// container, in list order.
			listenerContainerConfigurer().configureAndRestart(container, queueConfig);
		}
		return container;
	}

	@Bean
	public ListenerContainerConfigurer listenerContainerConfigurer() {
		return new ListenerContainerConfigurer();
	}
}
