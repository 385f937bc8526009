/*
 * Builds the RabbitMQ producer side: a caching connection created from a URI property with
 * publisher confirms and returns enabled. An admin and a template share that connection. The
 * message service sends through the template and records each message in MongoDB. Broker confirms
 * reach the template's MQProducerConfirm callback, which updates those records by the message's
 * correlation id.
 */
package com.drarenor.athena.bpm.configuration;

import com.drarenor.athena.bpm.mq.MQMessageService;
import com.drarenor.athena.bpm.mq.MQProducerConfirm;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * RabbitMQ 生产者配置
 */
@Configuration
@EnableRabbit
public class RabbitMQConfiguration {
    /**
     * This property has no default, so startup fails when spring.rabbitmq.uri is not set.
     */
    @Value("${spring.rabbitmq.uri}")
    private String mqURI;
    @Value("${spring.rabbitmq.publisherReturns:true}")
    private boolean publisherReturns;// 投递队列
    @Value("${spring.rabbitmq.publisherConfirms:true}")
    private boolean publisherConfirms;// 投递交换机

    @Bean(value = "connectionFactory")
    public ConnectionFactory connectionFactory() {
        CachingConnectionFactory factory = new CachingConnectionFactory();
        factory.setPublisherReturns(publisherReturns);
        // Without confirms enabled on the connection factory, the confirm callback set in
        // rabbitTemplate is never invoked.
        factory.setPublisherConfirms(publisherConfirms);
        factory.setUri(mqURI);
        return factory;
    }

    @Bean(value = "rabbitAdmin")
    public RabbitAdmin rabbitAdmin(ConnectionFactory connectionFactory) {
        return new RabbitAdmin(connectionFactory);
    }

    @Bean(value = "rabbitTemplate")
    public RabbitTemplate rabbitTemplate(ConnectionFactory connectionFactory) {
        RabbitTemplate rabbitTemplate = new RabbitTemplate(connectionFactory);
        // Runs on every outgoing message, so each message is labelled application/json, including
        // one whose body is a plain String.
        rabbitTemplate.setBeforePublishPostProcessors(message -> {
            message.getMessageProperties().setContentType("application/json");
            return message;
        });
        // MQProducerConfirm is created with new rather than injected. It fetches mqMessageService
        // from the context on each callback, so the template does not need the service, which
        // itself depends on the template.
        rabbitTemplate.setConfirmCallback(new MQProducerConfirm());
        return rabbitTemplate;
    }

    @Bean(value = "mqMessageService")
    public MQMessageService mqMessageService(RabbitTemplate rabbitTemplate, MongoTemplate mongoTemplate) {
        return new MQMessageService(rabbitTemplate, mongoTemplate);
    }

}
