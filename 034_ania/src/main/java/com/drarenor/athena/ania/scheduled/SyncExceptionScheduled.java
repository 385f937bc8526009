/*
 * Retries failed conversation-delete syncs stored as SyncException records of type
 * CONVERSATION_DELETE. Every ten minutes delConversationSync takes the LOCK_KEY lock and runs
 * handler. handler returns at once while a pause key exists in Redis. Otherwise it pages, a
 * hundred at a time, through records older than thirty minutes with fewer than three retries,
 * oldest first. Each record is locked, re-read, parsed into a MinSuSyncRequest and sent to the
 * base URL of its agent's FusionAssistant. After each page, successes are deleted and failures get
 * retryCount raised, and the offset advances past every record those writes did not remove.
 */
package com.drarenor.athena.ania.scheduled;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ania.configuration.RedisLock;
import com.drarenor.athena.ania.dto.conversation.MinSuSyncRequest;
import com.drarenor.athena.ania.helper.FusionAgentHelper;
import com.drarenor.athena.ania.mongo.domain.FusionAssistant;
import com.drarenor.athena.ania.mongo.domain.SyncException;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantMgDao;
import com.drarenor.athena.ania.mongo.repository.SyncExceptionDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 同步异常重试任务
 * 处理 SyncException 表中 retryCount < 3 的记录
 */
@Component
public class SyncExceptionScheduled {

    private static final Logger log = LoggerFactory.getLogger(SyncExceptionScheduled.class);

    // 业务类型：会话删除同步
    private static final String BUSINESS_TYPE_CONVERSATION_DELETE = "CONVERSATION_DELETE";

    private static String LOCK_KEY = "ania:deleteConversationException";

    @Resource
    private SyncExceptionDao syncExceptionDao;

    @Resource
    private FusionAssistantMgDao fusionAssistantMgDao;

    @Resource
    private FusionAgentHelper fusionAgentHelper;

    @Resource
    private RedisLock redisLock;

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * 定时任务，每10分钟执行一次
     * 扫描 SyncException 表，处理
     */
    @Scheduled(fixedRate = 10 * 60 * 1000L)
    public void delConversationSync() {
        // handler runs only with a non-blank token. unlock runs in finally even when handler
        // returns early on the pause key or throws.
        String lock = redisLock.tryLock(LOCK_KEY, 5 * 60 * 1000L);
        try {
            if (StrUtil.isNotBlank(lock)) {
                handler();
            }
        } finally {
            if (Objects.nonNull(lock)) {
                redisLock.unlock(LOCK_KEY, lock);
            }
        }
    }

    /**
     * 分页扫描会话删除同步异常记录并逐条重试
     */
    public void handler() {
        log.info("========== 同步异常重试任务开始 ==========");
        // 检查 Redis 暂停标识
        String pauseKey = "ania:temp:pause-sync-minsu";
        // Only the key's presence is checked, not its value. Boolean.TRUE.equals treats a null
        // reply from hasKey as not paused.
        Boolean isPaused = redisTemplate.hasKey(pauseKey);
        if (Boolean.TRUE.equals(isPaused)) {
            log.warn("检测到 Redis 暂停标识 [{}] 存在，本次同步异常重试任务跳过执行。", pauseKey);
            return;
        }
        // 限制时间：只处理30分钟前的异常数据
        long expireTimeThreshold = System.currentTimeMillis() - 30 * 60 * 1000L;

        // A failed record gets updateTime set to now, which is past this fixed threshold, so it
        // cannot reappear later in the same run.
        AtomicInteger totalFetched = new AtomicInteger(0);
        AtomicInteger skipCount = new AtomicInteger(0);
        AtomicInteger processCount = new AtomicInteger(0);
        AtomicInteger successCount = new AtomicInteger(0);
        AtomicInteger failCount = new AtomicInteger(0);
        int pageSize = 100;
        int skip = 0;
        // The limit is checked before each fetch, so with pages of 100 a run reads at most 20
        // pages. It ends sooner on an empty or short page.
        int maxProcessLimit = 2000; // 单次任务最大处理数量

        while (totalFetched.get() < maxProcessLimit) {
            // 构建分页查询，按 updateTime 从小到大处理，这样可以先处理最老的数据
            Query query = new Query(Criteria.where("businessType").is(BUSINESS_TYPE_CONVERSATION_DELETE)
                    .and("retryCount").lt(3)
                    .and("updateTime").lt(expireTimeThreshold));
            query.with(Sort.by(Sort.Direction.ASC, "updateTime"));
            query.skip(skip);
            query.limit(pageSize);

            List<SyncException> batchExceptions = syncExceptionDao.findList(query);

            if (CollectionUtils.isEmpty(batchExceptions)) {
                break;
            }

            totalFetched.addAndGet(batchExceptions.size());

            // 本批次处理结果收集
            List<String> successIds = new ArrayList<>();
            List<SyncExceptionDao.BatchUpdateItem> failedUpdateItems = new ArrayList<>();

            for (SyncException exception : batchExceptions) {
                // 细粒度锁，防止并发处理同一条记录（遍历过程中）
                String lockKey = "ania:sync:exception:retry:" + exception.getId();
                String tryLock = redisLock.tryLock(lockKey, 5000L);
                // A record locked elsewhere is left untouched. Since removedCount ignores it, it
                // is included in the next skip.
                if (tryLock == null) {
                    log.debug("获取重试锁失败，跳过。id:{}", exception.getId());
                    skipCount.incrementAndGet();
                    continue;
                }
                try {
                    // 二次读取（DoubleCheck），防止数据已被 delete 并发修改
                    SyncException freshException = syncExceptionDao.findById(exception.getId());
                    // A record that is already gone or has reached three retries is only counted
                    // as skipped. It is not added to removedCount, so it also adds to the next
                    // skip.
                    if (freshException == null || freshException.getRetryCount() >= 3) {
                        skipCount.incrementAndGet();
                        continue;
                    }

                    // The payload is read from the page copy, not from freshException.
                    if (StringUtils.isBlank(exception.getPayload())) {
                        // 记录 Payload 为空，直接标记为失败
                        addFailureUpdateItem(exception, "Payload 为空", failedUpdateItems);
                        processCount.incrementAndGet();
                        continue;
                    }

                    // A payload fastjson cannot parse throws into the outer catch, which records
                    // the exception message as the failure.
                    MinSuSyncRequest request = JSON.parseObject(exception.getPayload(), MinSuSyncRequest.class);

                    // 远程调用实际请求
                    String baseUrl = null;
                    // An exception from the assistant lookup is only logged. baseUrl then stays
                    // null, so the blank check below fails the record exactly as it would for a
                    // missing assistant.
                    try {
                        FusionAssistant fusionAssistant = fusionAssistantMgDao.findByAssistantId(request.getAgentId());
                        if (fusionAssistant != null) {
                            baseUrl = fusionAssistant.getBaseURL();
                        }
                    } catch (Exception e) {
                        log.error("重试时获取应用信息失败 agentId:{}", request.getAgentId(), e);
                    }

                    if (StringUtils.isBlank(baseUrl)) {
                        addFailureUpdateItem(exception, "获取应用信息失败", failedUpdateItems);
                        processCount.incrementAndGet();
                        continue;
                    }

                    boolean success = false;
                    try {
                        // A thrown call is logged and leaves success false, so it becomes an
                        // ordinary sync failure rather than going through the outer catch.
                        success = fusionAgentHelper.syncConversationDelete(baseUrl, request);
                    } catch (Exception e) {
                        log.error("重试同步调用异常", e);
                    }

                    if (success) {
                        successIds.add(exception.getId());
                        processCount.incrementAndGet();
                    } else {
                        addFailureUpdateItem(exception, "重试同步返回失败", failedUpdateItems);
                        processCount.incrementAndGet();
                    }

                } catch (Exception e) {
                    log.error("处理同步异常任务内部异常", e);
                    addFailureUpdateItem(exception, "任务处理异常: " + e.getMessage(), failedUpdateItems);
                    processCount.incrementAndGet();
                } finally {
                    // Runs on every path that acquired the lock, including each continue inside
                    // the try.
                    redisLock.unlock(lockKey, tryLock);
                }
            } // End for batch

            // 本页已离开查询结果集的记录数（已删除或 updateTime 已重置）
            int removedCount = 0;

            // 批量删除成功的记录
            if (CollectionUtils.isNotEmpty(successIds)) {
                try {
                    syncExceptionDao.delete(new Query(Criteria.where("_id").in(successIds)));
                    successCount.addAndGet(successIds.size());
                    // removedCount grows only after the delete succeeds. If the delete throws,
                    // these records count as still in the result set.
                    removedCount += successIds.size();
                } catch (Exception e) {
                    log.error("批量删除异常记录失败", e);
                }
            }

            // 批量更新失败的记录状态（retryCount+1）
            if (CollectionUtils.isNotEmpty(failedUpdateItems)) {
                try {
                    syncExceptionDao.bulkUpdate(failedUpdateItems);
                    failCount.addAndGet(failedUpdateItems.size());
                    // Updated records leave the result set because updateTime moves past the run's
                    // threshold.
                    removedCount += failedUpdateItems.size();
                } catch (Exception e) {
                    log.error("批量更新异常记录失败", e);
                }
            }

            // 如果本页数据少于 pageSize，说明已经是最后一页，结束循环
            if (batchExceptions.size() < pageSize) {
                // The offset then grows by page size minus removedCount. Example: a page of 100
                // with 90 records deleted or updated and 10 skipped adds 10 to skip. If the bulk
                // update for 30 of those 90 had thrown, it would add 40.
                break;
            }

            // 翻页：只跳过仍留在结果集中的记录
            skip += batchExceptions.size() - removedCount;
        }

        log.info("========== 同步异常重试任务结束 ==========");
        log.info("扫描总数: {}, 处理总数: {}, 成功: {}, 失败: {}, 跳过: {}",
                totalFetched.get(), processCount.get(), successCount.get(), failCount.get(), skipCount.get());
    }

    /**
     * Only builds the update; nothing is written until bulkUpdate runs for the page. A third
     * failure takes retryCount to 3, after which the record is no longer selected but stays
     * stored.
     */
    private void addFailureUpdateItem(SyncException exception, String errorMsg, List<SyncExceptionDao.BatchUpdateItem> list) {
        Query q = new Query(Criteria.where("_id").is(exception.getId()));
        Update u = new Update();
        u.inc("retryCount", 1);
        u.set("errorMessage", errorMsg);
        u.set("updateTime", System.currentTimeMillis());
        list.add(new SyncExceptionDao.BatchUpdateItem(q, u));
    }
}
