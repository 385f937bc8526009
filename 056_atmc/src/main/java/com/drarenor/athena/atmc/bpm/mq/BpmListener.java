/*
 * Consumes JSON messages from the durable RabbitMQ queue BPM_MESSAGE_TO_ATMC and passes those of
 * type project or task to BpmListenerService while holding a Redis lock built from the first
 * message entry's tenant and process serial number. Each failure is counted in the FlowEngine_Log
 * collection under the hash of the raw payload. A message is acked when it was handled or when
 * that count reaches the configured retry limit, and otherwise rejected with requeue.
 */
package com.drarenor.athena.atmc.bpm.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import lombok.extern.slf4j.Slf4j;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class BpmListener {

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RedisLockRegistry redisLockRegistry;

    @Autowired
    BpmListenerService bpmListenerService;

    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate apiLogMongoTemplate;

    /**
     * Mongo collection holding one bookkeeping document per failing payload, with its last
     * exception text and its retry count.
     */
    private static final String MONGODB_COLLECTION_NAME = "FlowEngine_Log";

    //抢锁等待时间（秒）
    private static final long LOCK_TIME = 10L;

    /*监听BPM消息*/
    @RabbitListener(queuesToDeclare = @Queue(value = "BPM_MESSAGE_TO_ATMC", durable = "true", autoDelete = "false"))
    public void receiveOrder(String data, Channel channel,
                             @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {
        boolean locked = false;
        boolean successed = false;
        // Stays 0 unless an exception occurs, so a message that only failed to get the lock is
        // requeued without using up a retry.
        Integer retryCount = 0;
        try {
            log.info("[BPM_MESSAGE_TO_ATMC_DATA]: {}", data);
            // Starts each message with an empty auth context; it is cleared again after the ack or
            // reject.
            AppAuthContextHolder.clearContext();
            // The locale is set only for these two configured values; any other value leaves the
            // current locale as it was.
            if ("SIMPLIFIED_CHINESE".equals(envProperties.getDefaultLanguage())) {
                // 获取简体中文区间语言标签
                LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if ("TRADITIONAL_CHINESE".equals(envProperties.getDefaultLanguage())) {
                //繁体
                LocaleContextHolder.setLocale(Locale.TRADITIONAL_CHINESE);
            }
            Map bpm = JsonUtils.jsonToObject(data, Map.class);
            // A payload without a type key is acked without any processing.
            if (bpm.containsKey("type")) {
                // Throws if message is missing or empty or lacks tenantId or processSerialNumber;
                // that lands in the catch below and counts as a failed attempt.
                String lockKey = this.getLockKey(bpm);
                Lock lock = redisLockRegistry.obtain(lockKey);
                try {
                    if (lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                        locked = true;
                        // A type other than project or task also reaches successed = true, so it
                        // is acked unprocessed.
                        if (Objects.equals(bpm.get("type"), "project")) {
                            bpmListenerService.consumeProcess(data);
                        } else if (Objects.equals(bpm.get("type"), "task")) {
                            bpmListenerService.consumeTask(data);
                        }
                        successed = true;
                    }
                } finally {
                    // Unlocks only when tryLock succeeded, since releasing a lock this thread does
                    // not hold fails.
                    if (locked) {
                        lock.unlock();
                    }
                }
            } else {
                successed = true;
            }
        } catch (Exception e) {
            successed = false;
            log.warn("[BPM_MESSAGE_TO_ATMC_ERROR] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
            retryCount = this.retryBpmMessage(data, e);
            if (e instanceof BusinessException) {
                final BusinessException be = (BusinessException) e;
                // This error code pushes the count past the limit, so the message is acked at once
                // instead of being retried.
                if (be != null && Objects.equals(be.getErrorCode(), "P.ATMC.550.0003")) {
                    retryCount = envProperties.getBpmMqRetryCount() + 1;
                }
            }
        }
        //如果抢锁失败，为了防止丢失数据需要重新入队
        if (successed || retryCount >= envProperties.getBpmMqRetryCount()) {
            channel.basicAck(tag, false);
        } else {
            channel.basicReject(tag, true);
        }
        AppAuthContextHolder.clearContext();
    }

    /**
     * Only the first message entry is used; tenant t1 and serial P001 give
     * atmc:BpmListener:t1.P001, so deliveries for the same process are handled one at a time.
     */
    private String getLockKey(Map bpm) {
        List<Map> messageList = (List<Map>) bpm.get("message");
        Map message = messageList.get(0);
        String processSerialNumber = message.get("processSerialNumber").toString();
        String tenantId = message.get("tenantId").toString();
        String lockKey = MessageFormat.format("atmc:BpmListener:{0}.{1}", tenantId, processSerialNumber);
        return lockKey;
    }

    private Integer retryBpmMessage(String data, Exception e) {
        Integer retryCount = 1;
        try {
            Object exceptionMessage = e.toString();
            // Identical payload text gives the same hash, so redeliveries of one message find and
            // update the same record.
            int messageId = data.hashCode();
            Query query = Query.query(Criteria.where("execption-message-id").is(messageId));
            query.fields().include("execption-retry-count");
            Map log = apiLogMongoTemplate.findOne(query, Map.class, MONGODB_COLLECTION_NAME);
            if (log != null) {
                // Increments the stored count; on the first failure no record exists yet, and a
                // new one is inserted with count 1.
                retryCount = (Integer) log.get("execption-retry-count");
                retryCount++;
                query = new Query(Criteria.where("_id").is(log.get("_id")));
                Update update = new Update()
                        .set("execption-message", exceptionMessage)
                        .set("execption-retry-count", retryCount)
                        .set("execption-modify-time", LocalDateTime.now());
                apiLogMongoTemplate.updateFirst(query, update, MONGODB_COLLECTION_NAME);
            } else {
                log = JsonUtils.jsonToObject(data, Map.class);
                log.put("execption-message", exceptionMessage);
                log.put("execption-message-id", messageId);
                log.put("execption-retry-count", retryCount);
                log.put("execption-create-time", LocalDateTime.now());
                log.put("execption-modify-time", LocalDateTime.now());
                apiLogMongoTemplate.insert(log, MONGODB_COLLECTION_NAME);
            }
        } catch (Exception ex) {
            log.warn("[BPM_MESSAGE_TO_ATMC_ERROR] error: {}", ex);
            // If the bookkeeping itself fails, the count is set above the limit so the message is
            // acked rather than requeued.
            retryCount = envProperties.getBpmMqRetryCount() + 1;
        }
        return retryCount;
    }
}
