/*
 * Spring component that publishes string messages to the durable direct exchange "themeMap" by
 * routing key. One overload declares the exchange, queue and binding before sending, while the
 * other only sends. Both log failures and report them as false instead of throwing. A static
 * reference set after construction lets code outside Spring injection reach the bean.
 */
package com.drarenor.athena.knowledgegraph.mq;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Publishes rule-configuration changes on the knowledge-graph exchange "themeMap", where the
 * consumers (e.g. cdme) bind their queues by routing key.
 */
@Slf4j
@Component
public class RabbitMQManager {

    public static final String EXCHANGE = "themeMap";

    /**
     * Set in init after injection; getRabbitMQManager returns null before that or when no bean was
     * created.
     */
    private static RabbitMQManager instance;

    /**
     * The template bean qualified as kgrabbitTemplate, not the default one.
     */
    @Autowired
    @Qualifier("kgrabbitTemplate")
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private AmqpAdmin amqpAdmin;

    /**
     * Defaults to true when the property is missing; neither PublishMessage overload reads it,
     * only getEnabled reports it.
     */
    @Value("${kg.rabbitmq.enabled:true}")
    private Boolean enabled;

    @PostConstruct
    public void init() {
        instance = this;
    }

    public static RabbitMQManager getRabbitMQManager() {
        return instance;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Declares a durable, non-auto-delete exchange, a durable queue and their binding on every
     * call, then sends; repeating the same declarations does not fail on the broker. Any exception
     * is logged with queue and routing key and gives false.
     */
    public boolean PublishMessage(String message, String queueName, String routingKey) {
        try {
            DirectExchange exchange = new DirectExchange(EXCHANGE, true, false);
            Queue queue = new Queue(queueName, true);
            amqpAdmin.declareExchange(exchange);
            amqpAdmin.declareQueue(queue);
            Binding binding = BindingBuilder.bind(queue).to(exchange).with(routingKey);
            amqpAdmin.declareBinding(binding);
            rabbitTemplate.convertAndSend(EXCHANGE, routingKey, message);
            return true;
        } catch (Exception e) {
            log.error("PublishMessage error queue:{}, routingKey:{}", queueName, routingKey, e);
            return false;
        }
    }

    /**
     * Sends without declaring anything, so it relies on the exchange and a queue bound for this
     * routing key existing; on a direct exchange a message that matches no binding is dropped.
     * True means the template accepted it, not that a consumer got it.
     */
    public boolean PublishMessage(String message, String routingKey) {
        try {
            rabbitTemplate.convertAndSend(EXCHANGE, routingKey, message);
            return true;
        } catch (Exception e) {
            log.error("PublishMessage error routingKey:{}", routingKey, e);
            return false;
        }
    }
}
