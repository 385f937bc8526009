/*
 * Sets up the engine's own RabbitMQ beans from the engineRabbitProperty settings. These are a
 * caching connection factory, a template that converts messages to and from JSON, an admin for
 * declaring broker objects, and a listener container factory with manual acknowledgement and
 * configurable concurrency and prefetch. Its retry template and recovery callback govern how
 * listener replies are sent, and a reply that still fails is logged.
 */
package com.drarenor.athena.executionengine.core.config;

import com.drarenor.athena.executionengine.core.property.RabbitProperty;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.Address;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.SendRetryContextAccessor;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.support.RetryTemplate;

/**
 * proxyTargetClass=true makes Spring proxy beans by subclassing, so aspects apply even to beans
 * without interfaces.
 */
@Configuration
@EnableAspectJAutoProxy(proxyTargetClass=true)
@EnableRabbit
public class EngineRabbitConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(EngineRabbitConfig.class);

    @Autowired
    @Qualifier("engineRabbitProperty")
    private RabbitProperty property;

    @Bean("engineConnectionFactory")
    public ConnectionFactory connectionFactory() {
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory();
        connectionFactory.setHost(property.getHost());
        connectionFactory.setPort(property.getPort());
        connectionFactory.setUsername(property.getUsername());
        connectionFactory.setPassword(property.getPassword());
        connectionFactory.setVirtualHost(property.getVirtualHost());
        return connectionFactory;
    }

    @Bean("engineRabbitTemplate")
    public RabbitTemplate rabbitTemplate(ConnectionFactory rabbitConnectionFactory){
        // The ConnectionFactory parameter is resolved by type. If several such beans exist, Spring
        // falls back to the parameter name, rabbitConnectionFactory, not engineConnectionFactory.
        RabbitTemplate rabbitTemplate=new RabbitTemplate(rabbitConnectionFactory);
        rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
        return rabbitTemplate;
    }

    @Bean("engineAmqpAdmin")
    public RabbitAdmin amqpAdmin(){
        // connectionFactory() goes through the Configuration proxy, so the admin shares the
        // engineConnectionFactory singleton.
        return new RabbitAdmin(connectionFactory());
    }

    @Bean("engineRabbitListenerContainerFactory")
    public SimpleRabbitListenerContainerFactory rabbitListenerContainerFactory(ConnectionFactory connectionFactory) {
        SimpleRabbitListenerContainerFactory simpleRabbitListenerContainerFactory = new SimpleRabbitListenerContainerFactory();
        simpleRabbitListenerContainerFactory.setConnectionFactory(connectionFactory);
        //设置消息确认模式为：手动ack
        simpleRabbitListenerContainerFactory.setAcknowledgeMode(AcknowledgeMode.MANUAL);
        //设置并发的消费者监听数量
        simpleRabbitListenerContainerFactory.setConcurrentConsumers(property.getSimpleConcurrency());
        // With manual acknowledgement, listener code must ack or reject each message itself.
        // Unacknowledged messages count against the prefetch limit, so a listener that never acks
        // stops receiving once that many messages are outstanding.
        simpleRabbitListenerContainerFactory.setMaxConcurrentConsumers(property.getSimpleMaxConcurrency());
        //设置消费者预提交消息数量
        simpleRabbitListenerContainerFactory.setPrefetchCount(property.getSimplePrefetch());

        // 设置监听消息消费者的重试机制
        // 创建重试模板
        RetryTemplate retryTemplate = new RetryTemplate();
        // No retry policy is set, so Spring Retry's default simple policy of three attempts
        // applies. Waits start at the initial interval and multiply each time up to the maximum.
        // For example, 1000 ms with multiplier 2 and max 10000 ms waits 1000 ms, then 2000 ms,
        // before the third and last attempt.
        ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
        backOffPolicy.setMultiplier(property.getSimpleMultiplier());
        backOffPolicy.setInitialInterval(property.getSimpleInitialInterval());
        backOffPolicy.setMaxInterval(property.getSimpleMaxInterval());
        retryTemplate.setBackOffPolicy(backOffPolicy);
        // 将重试模板设置到监听容器工厂中
        simpleRabbitListenerContainerFactory.setRetryTemplate(retryTemplate);

        // 回复消息重试仍失败时记录错误日志
        simpleRabbitListenerContainerFactory.setReplyRecoveryCallback(context -> {
            // The accessor reads the reply message and destination stored in the retry context;
            // the body is decoded as UTF-8 for the log.
            Message message = SendRetryContextAccessor.getMessage(context);
            Address address = SendRetryContextAccessor.getAddress(context);
            Throwable t = context.getLastThrowable();
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("消息为：").append(new String(message.getBody(), StandardCharsets.UTF_8))
                    .append(", 响应回给exchangeName：").append(address.getExchangeName())
                    .append(", routingKey：").append(address.getRoutingKey())
                    .append(" 的相关操作重试后还是失败！请注意！");
            LOGGER.error(msgBuilder.toString(), t);
            // Returning null ends recovery without rethrowing, so the undelivered reply is only
            // logged and then dropped.
            return null;
        });
        return simpleRabbitListenerContainerFactory;
    }

}
