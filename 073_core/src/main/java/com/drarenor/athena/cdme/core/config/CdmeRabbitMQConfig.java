/*
 * Declares the RabbitMQ objects for the change-data flow: a durable direct exchange, a durable
 * queue, a binding between them on a fixed routing key, an admin, and a listener container
 * factory. The factory's consumer counts, prefetch and reply-retry backoff come from the injected
 * property object. The constructor also attaches a confirm callback to the shared RabbitTemplate
 * so that failed publishes are logged. The binding method calls the other bean methods, and the
 * @Configuration proxy makes those calls return the container's single exchange and queue.
 */
package com.drarenor.athena.cdme.core.config;

import static com.drarenor.athena.cdme.core.constant.ConfigConstant.CDC_MQ_EXCHANGE;
import static com.drarenor.athena.cdme.core.constant.ConfigConstant.CDC_MQ_QUEUE;
import static com.drarenor.athena.cdme.core.constant.ConfigConstant.CDC_MQ_ROUTINGKEY;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.Address;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.SendRetryContextAccessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.support.RetryTemplate;

@Configuration
@EnableRabbit
public class CdmeRabbitMQConfig{
    private static final Logger LOGGER = LoggerFactory.getLogger(CdmeRabbitMQConfig.class);

    /**
     * Kept from construction because the listener factory bean method reads its tuning values
     * later, when Spring calls it.
     */
    private CdmeRabbitMQProp property;

    public CdmeRabbitMQConfig(CdmeRabbitMQProp property, RabbitTemplate rabbitTemplate) {
        this.property = property;

        // 消息发送未被确认时记录错误
        rabbitTemplate.setConfirmCallback((correlationData, ack, cause) -> {
            if (!ack) {
                LOGGER.error("消息发送失败,ID为: {},错误信息: {}",
                        correlationData != null ? correlationData.getId() : null, cause);
            }
        });
    }

    @Bean("cdmeMmqpAdmin")
    public RabbitAdmin cdmeMmqpAdmin(ConnectionFactory connectionFactory) {
        // RabbitAdmin declares the exchange, queue and binding beans on the broker when a
        // connection is opened.
        return new RabbitAdmin(connectionFactory);
    }

    /**
     *  rabbitMQ的监听逻辑配置
     * @param connectionFactory 连接工厂
     * @return SimpleRabbitListenerContainerFactory
     */
    @Bean("cdmeRabbitListenerContainerFactory")
    public SimpleRabbitListenerContainerFactory cdmeRabbitListenerContainerFactory(ConnectionFactory connectionFactory){
        SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
        // 设置连接工厂
        factory.setConnectionFactory(connectionFactory);

        // 设置确认模式为手动确认
        factory.setAcknowledgeMode(AcknowledgeMode.MANUAL);

        // Starts with the configured number of consumers and may scale up to the maximum on the
        // next line.
        factory.setConcurrentConsumers(this.property.getSimpleConcurrency());
        factory.setMaxConcurrentConsumers(this.property.getSimpleMaxConcurrency());
        // Caps how many unacknowledged messages the broker pushes to each consumer at once.
        factory.setPrefetchCount(this.property.getSimplePrefetch());

        // The factory uses this template when sending listener replies. Example: initial 1000 ms,
        // multiplier 2 and max 5000 ms give waits of 1000, 2000, 4000, then 5000 ms.
        RetryTemplate retryTemplate = new RetryTemplate();
        ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
        backOffPolicy.setMultiplier(this.property.getSimpleMultiplier());
        backOffPolicy.setInitialInterval(this.property.getSimpleInitialInterval());
        backOffPolicy.setMaxInterval(this.property.getSimpleMaxInterval());
        retryTemplate.setBackOffPolicy(backOffPolicy);
        factory.setRetryTemplate(retryTemplate);

        // 重试后仍失败时的处理
        factory.setReplyRecoveryCallback((context) -> {
            Message failed = SendRetryContextAccessor.getMessage(context);
            Address replyTo = SendRetryContextAccessor.getAddress(context);
            Throwable t = context.getLastThrowable();

            StringBuilder message = new StringBuilder("消息为：");
            message.append(new String(failed.getBody(), StandardCharsets.UTF_8));
            message.append(", 响应回给exchangeName：").append(replyTo.getExchangeName());
            message.append(", routingKey：").append(replyTo.getRoutingKey());
            message.append(" 的相关操作重试后还是失败！请注意！");
            LOGGER.error(message.toString(), t);
            return null;
        });
        return factory;
    }

    /**
     * 获取DirectExchange
     * @return DirectExchange
     */
    @Bean(value = "cdmeGetDirectExchange")
    public DirectExchange cdmeGetDirectExchange() {
        // Durable and not auto-deleted, with no extra arguments, so it survives broker restarts
        // and unused periods.
        return new DirectExchange(CDC_MQ_EXCHANGE, true, false, null);
    }

    /**
     * 获取Queue
     * @return Queue
     */
    @Bean(value = "cdmeGetQueue")
    public Queue cdmeGetQueue() {
        // Left empty, so the queue is declared with no extra broker arguments.
        Map<String, Object> arguments = new HashMap<>(4);
        // Durable, not exclusive to one connection, and not auto-deleted.
        return new Queue(CDC_MQ_QUEUE, true, false, false, arguments);
    }

    @Bean(value = "cdmeBinding")
    public Binding cdmeBinding() {
        // A direct exchange routes only on an exact routing-key match, so publishers must use this
        // same key to reach the queue.
        return BindingBuilder.bind(cdmeGetQueue()).to(cdmeGetDirectExchange()).with(CDC_MQ_ROUTINGKEY);
    }
}
