/*
 * Holds one process-wide RabbitMQ connection and publishes messages through it. The single
 * instance is built in the static initializer from the values in Constant, so those values must be
 * set before this class is first touched. A failure there is printed, the instance stays null, and
 * every later getRabbitMQManager call throws. publishMessage opens a new channel on the shared
 * connection for each message, declares and binds the exchange and queue, then publishes.
 */
package com.drarenor.athena.smartdata.sdk.mq;

import com.drarenor.athena.smartdata.sdk.constant.Constant;
import com.drarenor.athena.smartdata.sdk.model.MqPublishParam;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConfirmListener;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.MessageProperties;

import java.io.IOException;

/**
 * rabbitmq 管理类
 */
public class RabbitMqManager {

    private static RabbitMqManager rabbitMQManager = null;

    private Connection connection;

    static {
        try {
            rabbitMQManager = new RabbitMqManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RabbitMqManager getRabbitMQManager() {
        // Class initialization runs only once per class loader, so a failed first build is never
        // retried; this check turns it into an exception at each use.
        if (rabbitMQManager == null) {
            throw new RuntimeException("RabbitMQ created failed");
        }
        return rabbitMQManager;
    }

    private RabbitMqManager() throws Exception {
        // Only the virtual host is validated here; host, port and credentials go to the factory as
        // they were set.
        if (null == Constant.RABBIT_MQ_VIRTUALHOST
                || Constant.RABBIT_MQ_VIRTUALHOST.isEmpty()) {
            throw new RuntimeException("esp-proxy.properties config error");
        }
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(Constant.RABBIT_MQ_HOST);
        factory.setPort(Constant.RABBIT_MQ_PORT);
        factory.setUsername(Constant.RABBIT_MQ_USERNAME);
        factory.setPassword(Constant.RABBIT_MQ_PASSWORD);
        factory.setVirtualHost(Constant.RABBIT_MQ_VIRTUALHOST);
        connection = factory.newConnection();
    }

    public boolean publishMessage(MqPublishParam publishParam) {
        boolean result = false;
        // These checks sit outside the try, so their exceptions reach the caller instead of
        // producing false.
        if (null == publishParam.getMessage()
                || publishParam.getMessage().isEmpty()) {
            throw new RuntimeException("message can't be empty");
        }
        if (publishParam.getQueueName() == null
                || publishParam.getQueueName().isEmpty()) {
            throw new RuntimeException("queueName can't be empty");
        }
        if (publishParam.getRoutingKey() == null
                || publishParam.getRoutingKey().isEmpty()) {
            throw new RuntimeException("routingKey can't be empty");
        }
        // Try-with-resources closes the channel after each publish; redeclaring the exchange and
        // queue each time has no effect when the arguments match, and creates them on first use.
        try (Channel channel = connection.createChannel()) {
            //定义交换机
            channel.exchangeDeclare(publishParam.getExchangeName(), publishParam.getExchangeType(), publishParam.getPersistent());
            //定义队列
            channel.queueDeclare(publishParam.getQueueName(), publishParam.getPersistent(),
                    false, false, null);
            //绑定队列和交换机
            channel.queueBind(publishParam.getQueueName(), publishParam.getExchangeName(), publishParam.getRoutingKey());

            //开启确认机制
            channel.confirmSelect();
            // Confirm mode is enabled but this method does not wait for confirms; acks are ignored
            // and nacks are only printed, so true means basicPublish returned without error.
            channel.addConfirmListener(new ConfirmListener() {
                public void handleAck(long deliveryTag, boolean multiple) throws IOException {
                }

                public void handleNack(long deliveryTag, boolean multiple) throws IOException {
                    System.out.println("Broker发送确认失败！deliveryTag=" + deliveryTag + ",multiple=" + multiple);
                }
            });
            // PERSISTENT_TEXT_PLAIN marks the message persistent; getBytes uses the platform
            // default charset.
            channel.basicPublish(publishParam.getExchangeName(), publishParam.getRoutingKey(),
                    MessageProperties.PERSISTENT_TEXT_PLAIN, publishParam.getMessage().getBytes());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
