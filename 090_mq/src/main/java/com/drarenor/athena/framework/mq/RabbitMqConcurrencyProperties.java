/*
 * Binds the athena.mq.concurrency section: the enable flag checked by the auto-configuration and a
 * list of per-queue entries.
 */
package com.drarenor.athena.framework.mq;

import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "athena.mq.concurrency")
public class RabbitMqConcurrencyProperties {
    private boolean enable;
    private List<QueueConfig> queues;

    @Data
    public static class QueueConfig {
        /**
         * Serves as the queue name for the container and as the listener id looked up in the
         * registry; unset ints stay zero.
         */
        private String queue;
        private int minConcurrent;
        private int maxConcurrent;
        private int prefetchCount;
    }

}
