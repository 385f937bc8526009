/*
 * Base for MQ consumers. receiveOrder runs the subclass's processMessage and acks the single
 * delivery on success; on any exception it logs and rejects the delivery without requeue.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * MQ 事件消费基类: 处理成功确认消息, 失败时拒绝且不重回队列
 */
@Slf4j
public abstract class EventBaseService {

    public void receiveOrder(String msg, String queueName, Channel channel, long deliveryTag, Map<String, Object> headers) throws IOException {
        try {
            processMessage(msg, queueName, headers);
            channel.basicAck(deliveryTag, false);
        } catch (Exception e) {
            log.error("consume message of {} error: {}", queueName, e.getMessage(), e);
            channel.basicNack(deliveryTag, false, false);
        }
    }

    /**
     * Implementations signal failure by throwing; returning normally leads to an ack.
     */
    public abstract void processMessage(String msg, String queueName, Map<String, Object> headers);
}
