/*
 * Builds a RabbitMQ setup whose beans share the connection factory named cdmeConnectionFactory: a
 * JSON RabbitTemplate, a RabbitAdmin, and a listener container factory with manual
 * acknowledgement, configured concurrency and prefetch, and reply-send retry. It also declares a
 * durable direct exchange exchange_cdc, a durable queue queue_cdc and a binding between them,
 * which the RabbitAdmin on the same factory declares on the broker when it connects. Host,
 * credentials, virtual host and consumer tuning all come from CdmeRabbitMQProp.
 */
package com.drarenor.athena.cdme.core.config;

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
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.support.RetryTemplate;

/**
 * rabbitMQ配置类
 */
@Configuration
@EnableRabbit
public class CdmeRabbitMQConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(CdmeRabbitMQConfig.class);

    @Autowired
    private CdmeRabbitMQProp property;

    /**
     * 使用JackJson解析发送的消息
     * 该bean只能配置一个, 否则收发的类型不匹配
     */
    @Bean("cdmeRabbitTemplate")
    public RabbitTemplate rabbitTemplate(@Qualifier("cdmeConnectionFactory") ConnectionFactory rabbitConnectionFactory) {
        //如果我们要处理路由失败的消息，需要设置 RabbitTemplate 的 mandatory 为true
        RabbitTemplate rabbitTemplate = new RabbitTemplate(rabbitConnectionFactory);
        //消息自动转为json, 需要添加依赖jackson-databind
        rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());

        // Only negative publisher acks are logged, with the correlation id and cause; positive
        // acks are ignored.
        rabbitTemplate.setConfirmCallback((correlationData, ack, cause) -> {
            if (!ack) {
                LOGGER.error("消息发送失败,ID为: {},错误信息: {}", correlationData.getId(), cause);
            }
        });
        return rabbitTemplate;
    }

    @Bean("cdmeConnectionFactory")
    public ConnectionFactory connectionFactory() {
        // A CachingConnectionFactory reuses channels; its five connection settings come straight
        // from CdmeRabbitMQProp with no defaults applied here.
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory();
        connectionFactory.setHost(property.getHost());
        connectionFactory.setPort(property.getPort());
        connectionFactory.setUsername(property.getUsername());
        connectionFactory.setPassword(property.getPassword());
        connectionFactory.setVirtualHost(property.getVirtualHost());
        return connectionFactory;
    }

    /**
     * 针对消费者配置
     *
     * @return RabbitAdmin bean
     */
    @Bean("cdmeMmqpAdmin")
    public RabbitAdmin cdmeMmqpAdmin(@Qualifier("cdmeConnectionFactory") ConnectionFactory connectionFactory) {
        // This admin declares the Exchange, Queue and Binding beans below when a connection on the
        // shared factory is opened.
        return new RabbitAdmin(connectionFactory);
    }

    @Bean("cdmeRabbitListenerContainerFactory")
    public SimpleRabbitListenerContainerFactory cdmeRabbitListenerContainerFactory(@Qualifier("cdmeConnectionFactory") ConnectionFactory connectionFactory) {
        // Listeners built from this factory must acknowledge each message themselves because of
        // MANUAL mode; unacknowledged messages count toward the prefetch limit.
        SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
        factory.setConnectionFactory(connectionFactory);
        // 采取手动应答
        factory.setAcknowledgeMode(AcknowledgeMode.MANUAL);
        // 初始并发客户端数
        factory.setConcurrentConsumers(property.getSimpleConcurrency());
        // 最大并发消费者数
        factory.setMaxConcurrentConsumers(property.getSimpleMaxConcurrency());
        // 每个消费者预取的消息数量
        factory.setPrefetchCount(property.getSimplePrefetch());

        // 重试机制
        RetryTemplate retryTemplate = new RetryTemplate();
        // The wait starts at the initial interval and is multiplied after each retry up to the
        // cap: initial 1000 ms, multiplier 2 and max 5000 ms give 1000, 2000, 4000, 5000. With no
        // retry policy set, RetryTemplate keeps its default of three attempts, so only the first
        // two waits are used.
        ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
        // 使用指数退避，等待间隔递增
        backOffPolicy.setMultiplier(property.getSimpleMultiplier());
        // 第一次重试延迟时间
        backOffPolicy.setInitialInterval(property.getSimpleInitialInterval());
        // 最大间隔
        backOffPolicy.setMaxInterval(property.getSimpleMaxInterval());
        retryTemplate.setBackOffPolicy(backOffPolicy);

        // On a listener container factory this template retries sending replies from listener
        // methods, not the listener invocation itself.
        factory.setRetryTemplate(retryTemplate);
        // 回复消息发送重试仍失败后的恢复回调，记录错误日志
        factory.setReplyRecoveryCallback(ctx -> {
            // After the reply retries are exhausted, the recovery callback reads the undelivered
            // reply and its target address from the retry context; the body is decoded as UTF-8
            // for the log.
            Message failed = SendRetryContextAccessor.getMessage(ctx);
            Address replyTo = SendRetryContextAccessor.getAddress(ctx);
            Throwable t = ctx.getLastThrowable();
            StringBuilder message = new StringBuilder("消息为：");
            message.append(new String(failed.getBody(), StandardCharsets.UTF_8));
            message.append(", 响应回给exchangeName：")
                    .append(replyTo.getExchangeName())
                    .append(", routingKey：")
                    .append(replyTo.getRoutingKey())
                    .append(" 的相关操作重试后还是失败！请注意！");
            LOGGER.error(message.toString(), t);
            // Returning null ends recovery once the failure is logged.
            return null;
        });

        return factory;
    }

    //===========================================声明交换器===================================//

    /**
     * 1. 声明注册direct模式的交换机
     *
     * @return direct exchange
     */
    @Bean("cdmeGetDirectExchange")
    public DirectExchange cdmeGetDirectExchange() {
        // Durable, not auto-deleted and with no extra arguments, so it survives broker restarts
        // and stays when unbound.
        return new DirectExchange("exchange_cdc", true, false, null);
    }

    //===========================================声明队列===================================//

    /**
     * 2. 获取队列
     *
     * @return queue
     */
    @Bean("cdmeGetQueue")
    public Queue cdmeGetQueue() {
        // Empty argument map sized for four entries; the queue is durable, not exclusive and not
        // auto-deleted.
        Map<String, Object> arguments = new HashMap<>(4);
        return new Queue("queue_cdc", true, false, false, arguments);
    }

    //===========================================声明Binding===================================//

    /**
     * 3. 绑定交换机与队列
     *
     * @return binding
     */
    @Bean("cdmeBinding")
    public Binding cdmeBinding() {
        // Calling the @Bean methods inside a @Configuration class returns the container's
        // singletons, so this binds the same queue and exchange beans; messages sent to
        // exchange_cdc with this routing key reach queue_cdc.
        return BindingBuilder.bind(cdmeGetQueue()).to(cdmeGetDirectExchange()).with("routingKey.cdc.executeMonitor");
    }

}
