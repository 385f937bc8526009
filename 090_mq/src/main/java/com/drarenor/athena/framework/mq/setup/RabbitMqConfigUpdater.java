/*
 * Reapplies queue consumer settings at runtime. Once the bean is initialised, it registers a
 * common property listener. When that listener fires, the callback refreshes
 * RabbitMqConcurrencyProperties and reads the bean again. For each configured queue, it hands the
 * matching registry container and that queue's config to configureAndRestart. A missing properties
 * bean, an empty list or a queue without a container is skipped.
 */
package com.drarenor.athena.framework.mq.setup;

import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.spring.boot.core.config.JaSpringPropertyProcessor;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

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

    /**
     * 处理nacos更新参数
     */
    public void nacosUpdate() {
        // The lambda only runs later, each time the listener fires, not at registration.
        JaPropertyListener.addCommonListener(() -> {
            // Refresh comes before getBean so that the bean read next holds the new values.
            JaSpringPropertyProcessor.refresh(RabbitMqConcurrencyProperties.class);
            RabbitMqConcurrencyProperties properties = JaSpringBeanUtil.getBean(RabbitMqConcurrencyProperties.class);
            if (properties != null) {
                List<RabbitMqConcurrencyProperties.QueueConsumerConfig> queues = properties.getQueueConsumers();
                if (!CollectionUtils.isEmpty(queues)) {
                    queues.forEach(queueConfig -> {
                        // The queue name is used as the listener container id, so only containers
                        // registered under that exact id are reconfigured.
                        MessageListenerContainer container = registry.getListenerContainer(queueConfig.getQueue());
                        if (container != null) {
                            // 重新配置并重启 ListenerContainer
                            configurer.configureAndRestart(container, queueConfig);
                        }
                    });
                }
            }
        });
    }


    /**
     * This runs once after injection, which registers the callback at startup.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        nacosUpdate();
    }
}
