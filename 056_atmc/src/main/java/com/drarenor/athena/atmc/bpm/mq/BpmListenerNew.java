/*
 * Consumes JSON messages from the durable RabbitMQ queue TASK_ENGINE_MESSAGE_TO_ATMC, takes a
 * Redis lock on the first entry's tenant and process serial number, and routes project messages to
 * consumeProcess and task messages to consumeTask. Both handlers run in a transaction, set the
 * authenticated user from an entry's token, and delegate to the task-engine project and activity
 * services. Failures are counted per payload hash in the TaskEngine_Log collection. A message is
 * acked when handled or once that count reaches the configured limit, and is otherwise rejected
 * with requeue.
 */
package com.drarenor.athena.atmc.bpm.mq;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.bpm.activity.TaskEngineActivityHandleService;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.MqBpmProcessDTO;
import com.drarenor.athena.atmc.bpm.process.impl.BpmProcessProjectServiceImpl;
import com.drarenor.athena.atmc.bpm.process.impl.TaskEngineProjectServiceImpl;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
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
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * task_engine的监听逻辑
 */
@Slf4j
@Component
public class BpmListenerNew {

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private TaskEngineProjectServiceImpl taskEngineProjectServiceImpl;

    @Autowired
    private TaskEngineActivityHandleService taskEngineActivityHandleService;

    @Autowired
    private RedisLockRegistry redisLockRegistry;

    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;

    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate apiLogMongoTemplate;

    @Autowired
    private MessageUtils messageUtils;


    /**
     * Mongo collection holding one bookkeeping document per failing payload, with its last
     * exception text and retry count.
     */
    private static final String MONGODB_COLLECTION_NAME = "TaskEngine_Log";

    //抢锁等待时间（秒）
    private static final long LOCK_TIME = 10L;


    /**
     * 根据不同的type封装成不同的type进行不同的业务处理
     */
    @RabbitListener(queuesToDeclare = @Queue(value = "TASK_ENGINE_MESSAGE_TO_ATMC", durable = "true", autoDelete = "false"))
    public void receiveOrder(String data, Channel channel,
                             @Header(AmqpHeaders.DELIVERY_TAG) long tag) throws IOException {
        boolean locked = false;
        boolean successed = false;
        // Stays 0 unless an exception occurs, so a message whose lock could not be taken within
        // the wait is requeued without counting as a retry.
        Integer retryCount = 0;
        try {
            log.info("[TASK_ENGINE_MESSAGE_TO_ATMC_DATA]: {}", data);
            // Starts each message with an empty auth context; it is cleared again after the ack or
            // reject.
            AppAuthContextHolder.clearContext();
            // 设置语言标签
            if ("SIMPLIFIED_CHINESE".equals(envProperties.getDefaultLanguage())) {
                // Only SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE change the locale; any other
                // configured value leaves it as it was.
                LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if ("TRADITIONAL_CHINESE".equals(envProperties.getDefaultLanguage())) {
                LocaleContextHolder.setLocale(Locale.TRADITIONAL_CHINESE);
            }
            //解析数据  对应mq对应message中的json
            Map bpm = JsonUtils.jsonToObject(data, Map.class);
            //如果type 属性存在
            if (bpm.containsKey("type")) {
                // Throws if message is missing or empty or lacks tenantId or processSerialNumber;
                // the catch below then records a failed attempt.
                String lockKey = this.getLockKey(bpm);
                Lock lock = redisLockRegistry.obtain(lockKey);
                try {
                    // Waits up to LOCK_TIME seconds; if the lock is not obtained, successed stays
                    // false and no exception is raised.
                    if (lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                        log.info("[BPM_ENGINE_MQ_QUENE_NAME_LOCK]---{}",data);
                        locked = true;
                        //根据不同的type封装成不同的需要做的业务处理
                        if (Objects.equals(bpm.get("type"), "project")) {
                            // Calls through the Spring bean rather than this, so the
                            // @Transactional proxy applies; a direct self-call would run
                            // consumeProcess without a transaction.
                            SpringUtil.getBean(getClass()).consumeProcess(data);
                        } else if (Objects.equals(bpm.get("type"), "task")) {
                            SpringUtil.getBean(getClass()).consumeTask(data);
                        }
                        // Any other type value also ends here, so such messages are acked
                        // unprocessed.
                        successed = true;
                    }
                } finally {
                    if (locked) {
                        // Released only when tryLock succeeded, since unlocking a lock this thread
                        // does not hold fails.
                        lock.unlock();
                    }
                }
            } else {
                successed = true;
            }
        } catch (Exception e) {
            successed = false;
            log.warn("[BPM_MESSAGE_TO_ATMC_ERROR] error:{}, stack:{}, data:{}", e, e.getStackTrace(), data);
            // Every exception counts toward the limit, including the missing-upstream-task error
            // from consumeTask, so such a task is requeued until its upstream task is stored or
            // the retries run out.
            retryCount = this.retryBpmMessage(data, e);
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
     * 处理项目信息
     */
    @Transactional(rollbackFor = Exception.class)
    public void consumeProcess(String data) throws InterruptedException {
        MqBpmProcessDTO processDTO = JsonUtils.jsonToObject(data, MqBpmProcessDTO.class);
        //如果解析数据message字段有数据
        if (!CollectionUtils.isEmpty(processDTO.getMessage())) {
            for (BpmProcessDTO bpmProcessDTO : processDTO.getMessage()) {
                //根据token获取用户
                AuthoredUser authoredUser = tokenVerifyService.getUserInfo(bpmProcessDTO.getToken());
                // The user resolved from this entry's token becomes the current user for the
                // service calls that follow.
                AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
                // Each entry inherits the engine value of the enclosing message.
                bpmProcessDTO.setEngine(processDTO.getEngine());
                String lockKey = null;
                //当前项目数据不存在时，需要获取合并项目的锁
                if (!processProjectService.hasProcess(bpmProcessDTO, authoredUser)) {
                    lockKey = processProjectService.getMergeProjectKey(bpmProcessDTO, authoredUser);
                }
                if (lockKey != null) {
                    Lock lock = redisLockRegistry.obtain(lockKey);
                    boolean mergeLocked = false;
                    try {
                        // This lock is taken while the per-process lock from receiveOrder is still
                        // held, and it waits up to LOCK_TIME seconds.
                        if (lock.tryLock(LOCK_TIME, TimeUnit.SECONDS)) {
                            mergeLocked = true;
                            //当前项目状态变化 Task engine进入到这里
                            taskEngineProjectServiceImpl.processStateChanged(bpmProcessDTO, authoredUser);
                        }
                    } finally {
                        if (mergeLocked) {
                            lock.unlock();
                        }
                    }
                } else {
                    //当前项目状态发生变化
                    taskEngineProjectServiceImpl.processStateChanged(bpmProcessDTO, authoredUser);
                }
            }
        }
    }


    /**
     * 处理任务信息
     */
    @Transactional(rollbackFor = Exception.class)
    public void consumeTask(String data) {
        // The token of the first step alone sets the user for the whole list.
        MqBpmActivityStepDTO activityStepDTO = JsonUtils.jsonToObject(data, MqBpmActivityStepDTO.class);
        if (!CollectionUtils.isEmpty(activityStepDTO.getMessage())) {
            AuthoredUser authoredUser = tokenVerifyService.getUserInfo(activityStepDTO.getMessage().get(0).getToken());
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            //判断数据库中是否已存有上游任务，没有则抛出异常
            if (!taskEngineActivityHandleService.hasSourceTaskUid(activityStepDTO.getMessage().get(0))) {
                // The exception rolls back the transaction and reaches the catch in receiveOrder,
                // which records a retry and requeues the message.
                throw ErrorCodeEnum.TASK_PRE_NOT_YET_IN_STORAGE.getBusinessException();
            }
            taskEngineActivityHandleService.changed(activityStepDTO.getMessage());
        }
    }

    /**
     * Only the first message entry is used; tenant t1 and serial P001 give
     * atmc:BpmListenerNew:t1.P001, a prefix distinct from the one in BpmListener.
     */
    private String getLockKey(Map bpm) {
        List<Map> messageList = (List<Map>) bpm.get("message");
        Map message = messageList.get(0);
        String processSerialNumber = message.get("processSerialNumber").toString();
        String tenantId = message.get("tenantId").toString();
        String lockKey = MessageFormat.format("atmc:BpmListenerNew:{0}.{1}", tenantId, processSerialNumber);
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
                // The new record is the parsed payload itself plus the bookkeeping fields.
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
