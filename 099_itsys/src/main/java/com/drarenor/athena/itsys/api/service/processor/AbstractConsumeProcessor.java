/*
 * At bean start-up, declares a durable queue named by queueType, the topic exchange and a binding
 * between them. It then starts a listener container that decodes each message as UTF-8 text and
 * hands it to the subclass's handleQueueMessage. The container is stopped on shutdown, so a
 * subclass only sets queueType and implements the handler.
 */
package com.drarenor.athena.itsys.api.service.processor;

import com.drarenor.athena.itsys.enums.MessageQueueTypeEnum;

import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 监听 queueType 对应的队列 (绑定到 it.sys.exchange), 每条消息交给 handleQueueMessage
 */
public abstract class AbstractConsumeProcessor {

    public static final String EXCHANGE_NAME = "it.sys.exchange";

    protected final Log log = LogFactory.getLog(getClass());

    protected MessageQueueTypeEnum queueType;

    @Autowired
    private ConnectionFactory connectionFactory;

    private SimpleMessageListenerContainer container;

    @PostConstruct
    public void startConsume() {
        // true makes the queue durable, so it survives a broker restart.
        Queue tQueue = new Queue(queueType.getQueueName(), true);
        TopicExchange tExchange = new TopicExchange(EXCHANGE_NAME);
        RabbitAdmin tAdmin = new RabbitAdmin(connectionFactory);
        tAdmin.declareExchange(tExchange);
        tAdmin.declareQueue(tQueue);
        // Messages whose routing key matches queueType's binding pattern are routed from the
        // exchange into this queue.
        tAdmin.declareBinding(BindingBuilder.bind(tQueue).to(tExchange).with(queueType.getBinding()));

        container = new SimpleMessageListenerContainer(connectionFactory);
        container.setQueueNames(queueType.getQueueName());
        container.setMessageListener(message -> {
            String tMessage = new String(message.getBody(), StandardCharsets.UTF_8);
            try {
                handleQueueMessage(tMessage);
            } catch (Exception e) {
                // The failure is logged with the message text and not rethrown, so the container
                // treats the message as processed and does not redeliver it.
                log.error("consume " + queueType.getQueueName() + " message failed: " + tMessage, e);
            }
        });
        container.start();
    }

    @PreDestroy
    public void stopConsume() {
        // Stays null if startConsume failed before creating the container.
        if (container != null) {
            container.stop();
        }
    }

    protected abstract void handleQueueMessage(String pMessage) throws Exception;
}
