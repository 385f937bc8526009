/*
 * Pushes runtime changes of per-queue consumer settings into running RabbitMQ listener containers.
 * At bean initialisation it registers a common property listener. On each config change, that
 * listener snapshots the current properties, refreshes the bound bean and diffs the old values
 * against the new. For each queue whose settings changed or appeared, every
 * SimpleMessageListenerContainer listening on that queue name is passed, with the changed config,
 * to the configurer to be reconfigured and restarted.
 */
package com.drarenor.athena.framework.mq.setup;

import com.alibaba.fastjson.JSON;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.spring.boot.core.config.JaSpringPropertyProcessor;
import com.galritor.agile.spring.util.JaSpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

@Slf4j
public class RabbitMqSetUpConfigUpdater implements InitializingBean {

    private final RabbitListenerEndpointRegistry registry;

    private final ListenerContainerConfigurer configurer;

    public RabbitMqSetUpConfigUpdater(RabbitListenerEndpointRegistry registry, ListenerContainerConfigurer configurer) {
        this.registry = registry;
        this.configurer = configurer;
    }

    /**
     * The callback runs on each config-change notification, not at registration. Its steps must
     * stay in this order, because the snapshot has to be taken before the refresh rebinds the
     * properties.
     */
    public void nacosUpdate() {
        JaPropertyListener.addCommonListener(
                () -> {
                    RabbitMqConcurrencyProperties tempProperties =
                            JaSpringBeanUtil.getBean(RabbitMqConcurrencyProperties.class);
                    // A JSON round trip builds a separate object, so the snapshot keeps the
                    // pre-refresh values even if the refresh rebinds the same bean instance.
                    RabbitMqConcurrencyProperties oldProperties = JSON.parseObject(JSON.toJSONString(tempProperties), RabbitMqConcurrencyProperties.class);

                    JaSpringPropertyProcessor.refresh(RabbitMqConcurrencyProperties.class);

                    RabbitMqConcurrencyProperties newProperties =
                            JaSpringBeanUtil.getBean(RabbitMqConcurrencyProperties.class);
                    RabbitMqConcurrencyProperties afterProperties = diffProperties(oldProperties, newProperties);
                    log.warn("ccp nacosUpdate:{}", JSON.toJSONString(afterProperties));
                    // diffProperties never returns null. When nothing changed, its queueConsumers
                    // is null, which the empty check below catches.
                    if(afterProperties != null){
                        List<RabbitMqConcurrencyProperties.QueueConsumerConfig> queues = afterProperties.getQueueConsumers();
                        if (!CollectionUtils.isEmpty(queues)) {
                            queues.forEach(queueConfig -> {
                                // Each changed queue config scans all registered containers. A
                                // container listening on two changed queues is therefore
                                // reconfigured and restarted twice, once per config.
                                Collection<MessageListenerContainer> listenerContainers = registry.getListenerContainers();
                                if (!CollectionUtils.isEmpty(listenerContainers)) {
                                    listenerContainers.stream().forEach(container -> {
                                        if (container instanceof SimpleMessageListenerContainer) {
                                            SimpleMessageListenerContainer simpleMessageListenerContainer = (SimpleMessageListenerContainer) container;

                                            String[] queueNameArray = simpleMessageListenerContainer.getQueueNames();
                                            if (queueNameArray != null) {
                                                Arrays.stream(queueNameArray).forEach(queueName -> {
                                                    if (queueConfig.getQueue().equals(queueName)) {
                                                        configurer.configureAndRestart(simpleMessageListenerContainer, queueConfig);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs once per bean instance, so each updater registers exactly one listener.
        this.nacosUpdate();
    }

    /**
     * Returns a properties object whose queueConsumers holds only new or changed queue entries,
     * matched by queue name. Queues present only in obj1 produce nothing, and if either list is
     * null the result has no queueConsumers. Duplicate queue names within one list make
     * Collectors.toMap throw IllegalStateException.
     */
    public static RabbitMqConcurrencyProperties diffProperties(RabbitMqConcurrencyProperties obj1, RabbitMqConcurrencyProperties obj2) {
        RabbitMqConcurrencyProperties result = new RabbitMqConcurrencyProperties();

        if (obj1.getQueueConsumers() != null && obj2.getQueueConsumers() != null) {
            Map<String, RabbitMqConcurrencyProperties.QueueConsumerConfig> map1 = obj1.getQueueConsumers().stream()
                .collect(Collectors.toMap(RabbitMqConcurrencyProperties.QueueConsumerConfig::getQueue, q -> q));
            Map<String, RabbitMqConcurrencyProperties.QueueConsumerConfig> map2 = obj2.getQueueConsumers().stream()
                .collect(Collectors.toMap(RabbitMqConcurrencyProperties.QueueConsumerConfig::getQueue, q -> q));

            List<RabbitMqConcurrencyProperties.QueueConsumerConfig> diffList = new ArrayList<>();
            for (String queue : map2.keySet()) {
                RabbitMqConcurrencyProperties.QueueConsumerConfig q1 = map1.get(queue);
                RabbitMqConcurrencyProperties.QueueConsumerConfig q2 = map2.get(queue);

                // A queue absent from the old config is passed on whole, with all of its fields.
                if (q1 == null) {
                    diffList.add(q2);
                    continue;
                }

                RabbitMqConcurrencyProperties.QueueConsumerConfig diffConfig = new RabbitMqConcurrencyProperties.QueueConsumerConfig();
                diffConfig.setQueue(queue);

                // Only fields that differ are set here, so the all-null check below can tell
                // whether anything changed.
                if (!Objects.equals(q1.getMinConcurrent(), q2.getMinConcurrent())) {
                    diffConfig.setMinConcurrent(q2.getMinConcurrent());
                }
                if (!Objects.equals(q1.getMaxConcurrent(), q2.getMaxConcurrent())) {
                    diffConfig.setMaxConcurrent(q2.getMaxConcurrent());
                }
                if (!Objects.equals(q1.getPrefetchCount(), q2.getPrefetchCount())) {
                    diffConfig.setPrefetchCount(q2.getPrefetchCount());
                }

                // 如果没有差异，就不加入
                if (Stream.of(diffConfig.getMinConcurrent(), diffConfig.getMaxConcurrent(), diffConfig.getPrefetchCount())
                    .allMatch(Objects::isNull)) {
                    continue;
                }

                // Min and max are then copied from the new config even when unchanged, so a
                // prefetch-only change still carries the current concurrency, while prefetchCount
                // stays null unless it changed. Example: old {q,1,3,10} and new {q,1,5,10} give
                // {q,1,5,null}.
                diffConfig.setMaxConcurrent(q2.getMaxConcurrent());
                diffConfig.setMinConcurrent(q2.getMinConcurrent());
                diffList.add(diffConfig);
            }

            // With no differences, queueConsumers stays null rather than becoming an empty list.
            if (!diffList.isEmpty()) {
                result.setQueueConsumers(diffList);
            }
        }

        return result;
    }
}
