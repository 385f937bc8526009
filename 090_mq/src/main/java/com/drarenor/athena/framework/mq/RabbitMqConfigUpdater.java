/*
 * Hooks listener tuning to configuration callbacks. At bean initialization it registers one
 * callback with JaPropertyListener. Each time that callback runs, it reads the
 * athena.mq.concurrency section through JaYamlProcessor and passes every queue entry whose
 * listener container is found to the configurer.
 */
package com.drarenor.athena.framework.mq;

import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.config.processor.JaYamlProcessor;

import java.util.List;

import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

public class RabbitMqConfigUpdater implements InitializingBean {

    private final RabbitListenerEndpointRegistry registry;
    private final ListenerContainerConfigurer configurer;

    public RabbitMqConfigUpdater(RabbitListenerEndpointRegistry registry, ListenerContainerConfigurer configurer) {
        this.registry = registry;
        this.configurer = configurer;
    }

    // re-applies the queue concurrency settings whenever the configuration changes
    public void nacosUpdate() {
        JaPropertyListener.addCommonListener(() -> {
            RabbitMqConcurrencyProperties properties = (RabbitMqConcurrencyProperties) JaYamlProcessor.getConfig("athena.mq.concurrency",
                    RabbitMqConcurrencyProperties.class);
            // A null section or an empty queue list leaves every container as it is.
            if (properties != null) {
                List<RabbitMqConcurrencyProperties.QueueConfig> queues = properties.getQueues();
                if (!CollectionUtils.isEmpty(queues)) {
                    queues.forEach(queueConfig -> {
                        // The lookup is by listener id, so only listeners whose id equals the
                        // queue name are updated; entries without a match are skipped silently.
                        MessageListenerContainer container = registry.getListenerContainer(queueConfig.getQueue());
                        if (container != null) {
                            configurer.configureAndRestart(container, queueConfig);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // This runs once per bean initialization, so each updater registers exactly one callback.
        nacosUpdate();
    }
}
