/*
 * Binds the athena.mq.concurrency settings into a list of per-queue consumer configs, and derives
 * from that list a map from queue name to a "min-max" concurrency string. The bean is created only
 * when enable is true. getConcurrency rebuilds the map through init on every call, so values
 * rebound at runtime by the updater take effect on the next lookup.
 */
package com.drarenor.athena.framework.mq.setup;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConditionalOnProperty(prefix = "athena.mq.concurrency", name = "enable", havingValue = "true")
@ConfigurationProperties(prefix = "athena.mq.concurrency")
public class RabbitMqConcurrencyProperties {

    /**
     * key: 队列名称, value: 并发数, 如 "1-3"
     */
    private Map<String, String> concurrencyMap;

    /**
     * 是否启用该功能
     */
    private boolean enable;

    /**
     * 队列消费者配置列表
     */
    private List<QueueConsumerConfig> queueConsumers;

    /**
     * 获取队列的并发数配置
     * <p>
     * 属性可能被Nacos配置监听修改, 因此需要在每次获取属性的时候重新计算一次
     * <pre>
     *    RabbitMqSetUpConfigUpdater#nacosUpdate()
     * </pre>
     *
     * @param queueName 队列名称
     * @return 并发数配置
     */
    public String getConcurrency(String queueName) {
        // 重新计算一次属性
        this.init();
        // A queue configured with minConcurrent 1 and maxConcurrent 3 yields "1-3", and any queue
        // missing from the map gets "2-4".
        return concurrencyMap.getOrDefault(queueName, "2-4");
    }

    /**
     * 计算属性
     */
    public void init() {
        if (this.queueConsumers != null) {
            // When queueConsumers is null, the concurrencyMap bound directly from configuration is
            // left as it is. Otherwise the map is replaced wholesale, and Collectors.toMap throws
            // IllegalStateException if two entries share a queue name.
            this.concurrencyMap =
                    this.queueConsumers.stream()
                            .collect(
                                    Collectors.toMap(
                                            QueueConsumerConfig::getQueue,
                                            q -> q.getMinConcurrent() + "-" + q.getMaxConcurrent()));
        }
    }

    /**
     * 队列消费者配置
     */
    @Data
    public static class QueueConsumerConfig {
        private String queue;
        private Integer minConcurrent;
        private Integer maxConcurrent;
        private Integer prefetchCount;
    }

}
