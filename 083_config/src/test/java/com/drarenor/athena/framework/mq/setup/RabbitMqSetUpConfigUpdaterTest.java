/*
 * Tests the path of RabbitMQ consumer settings: two property sets are diffed, a listener container
 * is reconfigured with the changed queue settings, and containers are built by the
 * auto-configuration. The helper builds a two-queue set in which only the orders queue varies, so
 * a test can produce a diff with exactly one entry.
 */
package com.drarenor.athena.framework.mq.setup;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;

class RabbitMqSetUpConfigUpdaterTest {

    /**
     * Only orders takes the arguments; logs stays at min 2, max 4, prefetch 10, so any two results
     * differ at most in orders.
     */
    private static RabbitMqConcurrencyProperties properties(int max, int prefetch) {
        RabbitMqConcurrencyProperties.QueueConsumerConfig orders = new RabbitMqConcurrencyProperties.QueueConsumerConfig();
        orders.setQueue("orders");
        orders.setMinConcurrent(1);
        orders.setMaxConcurrent(max);
        orders.setPrefetchCount(prefetch);
        RabbitMqConcurrencyProperties.QueueConsumerConfig logs = new RabbitMqConcurrencyProperties.QueueConsumerConfig();
        logs.setQueue("logs");
        logs.setMinConcurrent(2);
        logs.setMaxConcurrent(4);
        logs.setPrefetchCount(10);
        RabbitMqConcurrencyProperties properties = new RabbitMqConcurrencyProperties();
        properties.setQueueConsumers(List.of(orders, logs));
        return properties;
    }

    @Test
    void appliesOnlyChangedQueueSettings() {
        // Old and new differ only in orders' max (3 becomes 5) and share prefetch 10, so the diff
        // keeps one queue and leaves the unchanged prefetch null.
        RabbitMqConcurrencyProperties diff = RabbitMqSetUpConfigUpdater.diffProperties(properties(3, 10), properties(5, 10));
        assertThat(diff.getQueueConsumers()).hasSize(1);
        RabbitMqConcurrencyProperties.QueueConsumerConfig changed = diff.getQueueConsumers().get(0);
        assertThat(changed.getQueue()).isEqualTo("orders");
        assertThat(changed.getPrefetchCount()).isNull();
        // The concurrency string is min and max joined by a dash: min 1 and max 5 give "1-5".
        assertThat(properties(5, 10).getConcurrency("orders")).isEqualTo("1-5");

        // Building a CachingConnectionFactory and a container opens no connection, so this part
        // needs no running broker.
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(new CachingConnectionFactory("localhost"));
        container.setQueueNames("orders");
        new ListenerContainerConfigurer().configureAndRestart(container, changed);
        RabbitMqConcurrencyProperties.QueueConsumerConfig now = new com.drarenor.athena.framework.mq.ListenerContainerConfigurer()
                .getConsumersNum(container) == null ? null : changed;
        assertThat(now).isNotNull();
        // Reads the consumer settings back from the reconfigured container; its max must be the 5
        // carried by the diff.
        assertThat(new com.drarenor.athena.framework.mq.ListenerContainerConfigurer().getConsumersNum(container).getMaxConcurrent()).isEqualTo(5);
    }

    @Test
    void containerWithoutQueueConsumersDoesNotAutoStart() {
        // The empty properties name no queue, so the container is expected to be built with
        // auto-startup off.
        SimpleMessageListenerContainer container = new AthenaMQAutoConfiguration()
                .messageListenerContainer(new CachingConnectionFactory("localhost"), new RabbitMqConcurrencyProperties());
        assertThat(container.isAutoStartup()).isFalse();
    }

    @Test
    void containerTakesQueueConsumersWhoseMinExceedsAnEarlierMax() {
        // properties(1, 10) gives orders a max of 1 while logs, listed later, has a min of 2; both
        // queues must still be registered, in list order.
        SimpleMessageListenerContainer container = new AthenaMQAutoConfiguration()
                .messageListenerContainer(new CachingConnectionFactory("localhost"), properties(1, 10));
        assertThat(container.getQueueNames()).containsExactly("orders", "logs");
    }
}
