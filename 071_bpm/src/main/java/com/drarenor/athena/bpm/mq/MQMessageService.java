/*
 * Publishes messages to RabbitMQ while keeping a record of each one in the MongoDB collection
 * named by MQ_MESSAGES, looked up by trace id. The public send overloads all lead to
 * send(MQMessage, MessageProperties). That method assigns the trace id, saves the record, and
 * publishes with the trace id as correlation id. If publishing throws, it saves the record again
 * with a failure status. MQProducerConfirm later finds the record by that id and calls
 * updateStatus, saveMQMessage or retrySend. Calls between overloads are self-invocations, so
 * @Async takes effect only on the entry call made through the Spring proxy.
 */
package com.drarenor.athena.bpm.mq;

import static com.drarenor.athena.bpm.mq.MQConstants.MESSAGE_TRACE_ID;
import static com.drarenor.athena.bpm.mq.MQConstants.MQ_MESSAGES;
import static com.drarenor.athena.bpm.mq.MQConstants.STATUS_FAILURE_SENDING;
import static com.drarenor.athena.bpm.mq.MQConstants.STATUS_SENDING;

import com.drarenor.athena.bpm.common.util.GsonUtils;
import com.drarenor.athena.bpm.common.util.IdGenerator;
import com.drarenor.athena.bpm.common.util.LoggerUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.scheduling.annotation.Async;

/**
 * 消息服务
 */
public class MQMessageService {
    private final RabbitTemplate rabbitTemplate;
    private final MongoTemplate  mongoTemplate;

    public MQMessageService(RabbitTemplate rabbitTemplate, MongoTemplate mongoTemplate) {
        this.rabbitTemplate = rabbitTemplate;
        this.mongoTemplate = mongoTemplate;
    }

    /**
     * send : exchange, routingKey, message{traceId}
     * saveMQMessage -> send -> (失败时) saveMQMessage
     */
    @Async
    public void send(MQMessage mqMessage, MessageProperties messageProperties) {
        // Any exception in the steps below ends in the catch, including one from a header with a
        // null value. saveMQMessage swallows its own errors, so a failed Mongo write does not stop
        // publishing.
        try {
            // 0.拼接traceId
            if (Objects.isNull(mqMessage.getTraceId())) {
                // A trace id that is already set is kept, so a retried message reuses the id its
                // record and the confirm lookup are keyed on.
                mqMessage.setTraceId(IdGenerator.nextRandomUUID());
            }
            // The trace id travels both as an AMQP header and as the correlation data passed to
            // the template below.
            messageProperties
                    .setHeader(MESSAGE_TRACE_ID, mqMessage.getTraceId());
            // 0.1添加 header
            messageProperties.getHeaders()
                    .forEach((k, v) -> mqMessage.addHeader(k, v.toString()));

            // 1.先保存数据
            saveMQMessage(mqMessage);

            // 2.发送
            Object msgObj = mqMessage.getMessage();
            byte[] body;
            // A String is sent as its own UTF-8 bytes; any other object is sent as the UTF-8 bytes
            // of its GsonUtils.toJson output.
            if (msgObj instanceof String) {
                body = ((String) mqMessage.getMessage()).getBytes(StandardCharsets.UTF_8);
            } else {
                body = GsonUtils.toJson(mqMessage.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            // The correlation id is the trace id, which MQProducerConfirm receives and uses to
            // look up the record.
            rabbitTemplate.send(mqMessage.getExchangeName(), mqMessage.getRoutingKey(),
                    new Message(body, messageProperties),
                    new CorrelationData(mqMessage.getTraceId()));
        } catch (Exception exception) {
            LoggerUtils.errorTrace("MQMessageService.send.Error", "\n|*****************************************************************************"
                    + "\n|** exchange=" + mqMessage.getExchangeName()
                    + "\n|** routingKey=" + mqMessage.getRoutingKey()
                    + "\n|** message=" + mqMessage
                    + "\n|** exception=" + exception.getMessage());
            // Only a thrown exception marks failure here; a broker nack arrives later through
            // MQProducerConfirm instead.
            mqMessage.setStatus(STATUS_FAILURE_SENDING);
            // 更新发送记录
            saveMQMessage(mqMessage);
        }
    }

    @Async
    public void send(MQMessage mqMessage, Map<String, String> headers) {
        // A new properties object is built on each call. The key expiration maps to the AMQP
        // per-message expiration property, and every other entry becomes a custom header. A null
        // map sends with no extra headers.
        MessageProperties messageProperties = new MessageProperties();
        if (Objects.nonNull(headers)) {
            headers.forEach((k, v) -> {
                if ("expiration".equals(k)) {
                    messageProperties.setExpiration(v);
                } else {
                    messageProperties.setHeader(k, v);
                }
            });
        }
        send(mqMessage, messageProperties);
    }

    @Async
    public void send(String routingKey, final Object message) {
        // An empty exchange name targets the AMQP default exchange, which routes to the queue
        // whose name equals the routing key.
        send("", routingKey, message);
    }

    @Async
    public void send(String routingKey, final Object message, Map<String, String> headers) {
        send("", routingKey, message, headers);
    }

    @Async
    public void send(String exchangeName, String routingKey, final Object message) {
        send(exchangeName, routingKey, message, null);
    }

    @Async
    public void send(String exchangeName, String routingKey, final Object message, Map<String, String> headers) {
        MQMessage mqMessage = new MQMessage();
        mqMessage.setExchangeName(exchangeName);
        mqMessage.setRoutingKey(routingKey);
        // The queue name is recorded as the routing key, which matches default-exchange routing.
        // With a named exchange, this need not be the queue that actually receives the message.
        mqMessage.setQueueName(routingKey);
        mqMessage.setStatus(STATUS_SENDING);
        mqMessage.setMessage(message);
        send(mqMessage, headers);
    }

    /**
     * 消息重试
     */
    @Async
    public void retrySend(MQMessage mqMessage) {
        try {
            // The three-second delay blocks the calling thread unless this call was dispatched
            // asynchronously through the proxy.
            Thread.sleep(3 * 1000L); // 睡眠3秒
        } catch (InterruptedException e) {
            LoggerUtils.errorTrace(this.getClass().getName(), "Thread.sleep.InterruptedException:" + e.getMessage());
            // Restores the interrupt flag; the resend below still happens afterwards.
            Thread.currentThread().interrupt();
        }
        // The same record object is published again with its trace id and stored headers, so send
        // first saves it with whatever status the caller set.
        mqMessage.doRetry();
        send(mqMessage, mqMessage.getHeaders());
    }

    /**
     * 保存消息记录
     */
    public void saveMQMessage(MQMessage mqMessage) {
        try {
            // Errors are only logged, so callers cannot tell whether the record was written.
            mongoTemplate.save(mqMessage, MQ_MESSAGES);
        } catch (Exception e) {
            LoggerUtils.errorTrace(this.getClass().getName(),
                    String.format("%s\n%s_updateMQModel_error:%s", mqMessage.toString(), mqMessage.getTraceId(), e.getMessage()));
        }
    }

    /**
     * 按 traceId 查询消息记录
     */
    public MQMessage findMQMessageByTraceId(String traceId) {
        // Returns null both when nothing matches and when the query fails.
        MQMessage mqMessage = null;
        try {
            Query query = new Query(Criteria.where("traceId").is(traceId));
            mqMessage = mongoTemplate.findOne(query, MQMessage.class, MQ_MESSAGES);
        } catch (Exception e) {
            LoggerUtils.errorTrace(this.getClass().getName(), String.format("%s_query_error:%s", traceId, e.getMessage()));
        }
        return mqMessage;
    }

    /**
     * 更新发送状态
     */
    public void updateStatus(String traceId, int status, String error) {
        try {
            Query query = new Query(Criteria.where("traceId").is(traceId));
            Update update = new Update();
            update.set("status", status);
            // A blank or null error leaves any existing confirmMessage unchanged.
            if (StringUtils.isNotBlank(error)) {
                update.set("confirmMessage", error);
            }
            // updateMulti changes every record with this trace id, not just the first.
            mongoTemplate.updateMulti(query, update, MQ_MESSAGES);
        } catch (Exception e) {
            LoggerUtils.errorTrace(this.getClass().getName(), String.format("%s_query_error:%s", traceId, e.getMessage()));
        }
    }

    /**
     * 更新消费记录
     */
    public void updateConsume(String traceId, int times, String message) {
        // Overwrites both consume fields on each call; times is stored as given, not added to a
        // stored count.
        try {
            Query query = new Query(Criteria.where("traceId").is(traceId));
            Update update = new Update();
            update.set("consumeTimes", times);
            update.set("consumeMessage", message);
            mongoTemplate.updateMulti(query, update, MQ_MESSAGES);
        } catch (Exception e) {
            LoggerUtils.errorTrace(this.getClass().getName(), String.format("%s_query_error:%s", traceId, e.getMessage()));
        }
    }
}
