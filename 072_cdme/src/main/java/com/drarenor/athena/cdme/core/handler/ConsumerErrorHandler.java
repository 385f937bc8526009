/*
 * Registers a RabbitMQ listener error handler that settles each failed delivery itself, based on
 * the type of the exception's cause. Causes that are IllegalArgumentException or UnRetryable are
 * logged and acknowledged, so the message is dropped. Every other cause is logged and rejected:
 * the message is requeued on its first delivery and discarded once it has already been
 * redelivered.
 */
package com.drarenor.athena.cdme.core.handler;

import com.drarenor.athena.cdme.core.exception.Retryable;
import com.drarenor.athena.cdme.core.exception.UnRetryable;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.listener.api.RabbitListenerErrorHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * 消费端异常处理handler
 */
@Component(value = "cdmeConsumerErrorHandler")
public class ConsumerErrorHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsumerErrorHandler.class);

    @Bean("cdmeConsumeExceptionHandle")
    RabbitListenerErrorHandler rabbitListenerErrorHandler() {
        return (amqpMessage, message, exception) -> {
            // The queue name and the channel come from Spring AMQP message headers; the delivery
            // tag identifies the message on that channel.
            String queueName = message.getHeaders().get("amqp_consumerQueue").toString();
            String queueMsg = new String(amqpMessage.getBody(), StandardCharsets.UTF_8);
            Channel channel = (Channel)message.getHeaders().get("amqp_channel");
            long deliveryTag = amqpMessage.getMessageProperties().getDeliveryTag();
            if (exception.getCause() instanceof IllegalArgumentException ||
                    exception.getCause() instanceof UnRetryable) {
                LOGGER.error("侦测引擎处理队列[{}]的消息异常，消息为：[{}]，请查看！[{}]", queueName, queueMsg, exception);
                // Passing true acknowledges this delivery and every earlier unacknowledged one on
                // the channel.
                channel.basicAck(deliveryTag, true);
            } else if (exception.getCause() instanceof Retryable){
                LOGGER.error("侦测引擎处理队列[{}]的消息异常，消息为：[{}]，请查看！[{}]", queueName, queueMsg, exception);
                // The requeue flag is the inverse of the redelivered flag, so a first failure
                // returns to the queue and a second is rejected for good.
                channel.basicReject(deliveryTag, !amqpMessage.getMessageProperties().getRedelivered());
            } else {
                // Causes with no marker get the same single-retry rejection as Retryable ones;
                // only the log pattern differs.
                LOGGER.error("侦测引擎处理队列[{}]的消息异常，消息为：[{}]，请查看！", queueName, queueMsg, exception);
                channel.basicReject(deliveryTag, !amqpMessage.getMessageProperties().getRedelivered());
            }
            return null;
        };
    }

}
