/*
 * Implements a Redis-backed delay queue. The producer stores each message body as JSON under a
 * pool key with a TTL, and adds its id to a sorted set scored by its due time. Every 20 seconds a
 * scheduled consumer takes a distributed lock, reads the ids that are due, and passes each body to
 * the handler registered for its type. After a successful pass it deletes both the id and the
 * body. Handlers are collected by their supportKey once the bean's properties are set, and callers
 * can bump a message's retry count.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.message.domain.DelayMessageDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DelayMessageServiceImpl implements DelayMessageService, InitializingBean {

    /**
     * The grace period added to a message's TTL, and also the fixed expiry that
     * incrMessageRetryCount applies.
     */
    private static final long ONE_HOUR_MILLS = 60 * 60 * 1000L;

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private RedisLockRegistry redisLockRegistry;

    @Autowired
    private JsonConfig jsonConfig;

    @Autowired
    private List<DelayMessageHandler> delayMessageHandlerList;

    /**
     * Filled once in afterPropertiesSet and only read afterwards. If two handlers share a
     * supportKey, the one later in the list replaces the earlier one.
     */
    private Map<String, DelayMessageHandler> delayMessageHandlerMap = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        delayMessageHandlerList.forEach(delayMessageHandler -> delayMessageHandlerMap.put(delayMessageHandler.supportKey(), delayMessageHandler));
    }

    @Override
    public void produceDelayMessage(String type, AuthoredUser authoredUser, Object data, long delayTimeMills) {
        try {
            String seqId = UUID.randomUUID().toString();
            DelayMessageDTO message = new DelayMessageDTO();
            message.setAuthoredUser(authoredUser);
            message.setCreateDate(System.currentTimeMillis());
            message.setData(data);
            message.setId(seqId);
            message.setType(type);
            message.setRetryCount(0);
            // 消息额外增加1小时缓冲期
            message.setTtl(delayTimeMills + ONE_HOUR_MILLS);

            String dataJsonStr = JSONObject.fromObject(message, jsonConfig).toString();
            // The body key expires one hour after the due time, so the body is still present
            // when the id becomes due in the sorted set.
            stringRedisTemplate.opsForValue().set("atmc:athena:message:pool:signNotice:" + seqId, dataJsonStr,
                    message.getTtl(), TimeUnit.MILLISECONDS);
            // The score is createDate plus the delay, so a 1,800,000 ms delay makes the message
            // due 30 minutes after it was produced.
            stringRedisTemplate.opsForZSet().add("atmc:athena:message:queue:signNotice:", message.getId(),
                    message.getCreateDate() + delayTimeMills);
            log.info("put delay message(id={}, type={}) to queue", seqId, type);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
    }

    @Scheduled(cron = "*/20 * * * * *")
    @Async
    public void consumeDelayMessage() {
        // The lock lives in Redis, so only one instance that shares the registry consumes at a
        // time. If the lock is not acquired within 10 seconds, this run does nothing.
        Lock lock = redisLockRegistry.obtain("atmc:athena:message:lock:signNotice");
        try {
            if (lock.tryLock(10, TimeUnit.SECONDS)) {
                try {
                    consumeDelayMessageHelp();
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from handling or from the lock, sets the thread's
            // interrupt flag before it is logged.
            Thread.currentThread().interrupt();
            log.warn("[consume delay message] error: {}", ex);
        }
    }

    private void consumeDelayMessageHelp() {
        // 当前分数
        long currTimeMills = System.currentTimeMillis();
        // 从delay队列里，获取分数小于等于当前时间的消息，返回消息ID
        Set<String> seqIds = stringRedisTemplate.opsForZSet().rangeByScore("atmc:athena:message:queue:signNotice:", 0, currTimeMills);
        if (CollectionUtils.isNotEmpty(seqIds)) {
            // 迭代处理
            for (String seqId : seqIds) {
                // 获取消息的分数
                long score = stringRedisTemplate.opsForZSet().score("atmc:athena:message:queue:signNotice:", seqId).longValue();
                log.info("[consume delay message] id: {}, score: {}",seqId, score);
                if (currTimeMills >= score) {
                    try {
                        String dataJsonStr = stringRedisTemplate.opsForValue().get("atmc:athena:message:pool:signNotice:" + seqId);
                        // If the body has already expired, the handler is skipped, but the id is
                        // still removed below.
                        if (null != dataJsonStr) {
                            DelayMessageDTO delayMessageDTO = JsonUtils.jsonToObject(dataJsonStr, DelayMessageDTO.class);
                            DelayMessageHandler delayMessageHandler = delayMessageHandlerMap.get(delayMessageDTO.getType());
                            // A message whose type has no registered handler is deleted without
                            // being handled.
                            if (null != delayMessageHandler) {
                                delayMessageHandler.handle(delayMessageDTO);
                            }
                        }
                        // Deletion happens only after handle returns. If the handler throws, the
                        // id stays due and is picked up again on the next run, until its body
                        // expires.
                        deleteMsgBySeqId(seqId);
                        log.info("[consume delay message] remove delay message: {}", seqId);
                    } catch (Exception ex) {
                        log.warn("[consume delay message] throw exception: id: {}, {}", seqId, ex);
                    }
                }
            }
        }
    }

    @Override
    public void deleteMsgBySeqId(String seqId) {
        // Removes the id from the sorted set first, so the consumer stops seeing it before its
        // body is deleted.
        stringRedisTemplate.opsForZSet().remove("atmc:athena:message:queue:signNotice:", seqId);
        stringRedisTemplate.delete("atmc:athena:message:pool:signNotice:" + seqId);
    }

    @Override
    public void incrMessageRetryCount(String seqId) {
        String dataJsonStr = stringRedisTemplate.opsForValue().get("atmc:athena:message:pool:signNotice:" + seqId);
        if (null != dataJsonStr) {
            DelayMessageDTO delayMessageDTO = JsonUtils.jsonToObject(dataJsonStr, DelayMessageDTO.class);
            // A body with no retry count is treated as 0, so its first increment yields 1.
            if (null == delayMessageDTO.getRetryCount()) {
                delayMessageDTO.setRetryCount(0);
            }
            delayMessageDTO.setRetryCount(delayMessageDTO.getRetryCount() + 1);

            String newDataJsonStr = JSONObject.fromObject(delayMessageDTO, jsonConfig).toString();
            // setIfPresent writes only while the body still exists, and it replaces the remaining
            // TTL with one hour from this call.
            stringRedisTemplate.opsForValue().setIfPresent("atmc:athena:message:pool:signNotice:" + seqId,
                    newDataJsonStr, ONE_HOUR_MILLS, TimeUnit.MILLISECONDS);
        }
    }

}
