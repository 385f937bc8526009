/*
 * Retries failed like/dislike pushes stored as SyncException records of type FEEDBACK_SYNC. Every
 * ten minutes feedbackPush takes the LOCK_KEY lock and runs handler. handler pages through records
 * that are older than thirty minutes and have fewer than three retries, oldest first. Each record
 * is locked and re-read. It is dropped when stored feedback for its message is newer than the
 * payload; otherwise the stored UserReportDto is sent to the assistant's base URL with a tenant
 * token. After each page, successes are deleted in one query and failures get a bulk retryCount
 * increment. The skip offset then moves only past records still left in the result set.
 */
package com.drarenor.athena.ania.scheduled;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.ania.configuration.RedisLock;
import com.drarenor.athena.ania.helper.FusionAgentHelper;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.ania.helper.dto.fusion.UserReportDto;
import com.drarenor.athena.ania.mongo.domain.FusionAssistant;
import com.drarenor.athena.ania.mongo.domain.MessageFeedback;
import com.drarenor.athena.ania.mongo.domain.SyncException;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantMgDao;
import com.drarenor.athena.ania.mongo.repository.SyncExceptionDao;
import com.drarenor.athena.ania.service.conversation.ConversationFeedBackService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 点赞点踩异常重试任务
 */
@Component
public class FeedbackExceptionPushScheduled {

    private static final Logger log = LoggerFactory.getLogger(FeedbackExceptionPushScheduled.class);

    @Autowired
    private RedisLock redisLock;
    @Autowired
    private IamHelper iamHelper;
    @Autowired
    private FusionAssistantMgDao fusionAssistantMgDao;
    @Autowired
    private FusionAgentHelper fusionAgentHelper;
    @Autowired
    private ConversationFeedBackService conversationFeedBackService;
    @Autowired
    private SyncExceptionDao syncExceptionDao;

    private static final String LOCK_KEY = "ania:feedbackPushException";
    private static final String BUSINESS_TYPE = "FEEDBACK_SYNC";
    private static final int PAGE_SIZE = 1000;
    /**
     * The limit is checked before each fetch, so with pages of 1000 a run reads at most two full
     * pages: after the second page totalFetched is 2000 and the loop stops.
     */
    private static final int MAX_PROCESS_LIMIT = 2000;

    @Scheduled(fixedRate = 10 * 60 * 1000L)
    public void feedbackPush() {
        // handler runs only when tryLock returns a non-blank token. unlock is called in finally
        // with that token, so the lock is released even if handler throws.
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

    private void handler() {
        log.info("========== 点赞点踩异常重试任务开始 ==========");
        // This threshold is fixed once per run. A failed record gets updateTime set to now, which
        // is past the threshold, so it cannot reappear later in the same run and waits at least
        // thirty minutes before a later run picks it up.
        long expireTimeThreshold = System.currentTimeMillis() - 30 * 60 * 1000L;
        AtomicInteger totalFetched = new AtomicInteger(0);
        AtomicInteger skipCount = new AtomicInteger(0);
        AtomicInteger processCount = new AtomicInteger(0);
        AtomicInteger successCount = new AtomicInteger(0);
        AtomicInteger failCount = new AtomicInteger(0);
        // skip counts only records that earlier pages left still matching the query. Deleted and
        // updated records drop out of the result set, so also skipping them would pass over
        // records not yet seen.
        int skip = 0;

        while (totalFetched.get() < MAX_PROCESS_LIMIT) {
            // 构建查询，过滤 FEEDBACK_SYNC 类型和重试条件
            Query query = new Query(Criteria.where("businessType").is(BUSINESS_TYPE)
                    .and("retryCount").lt(3)
                    .and("updateTime").lt(expireTimeThreshold));
            query.with(Sort.by(Sort.Direction.ASC, "updateTime"));
            query.skip(skip);
            query.limit(PAGE_SIZE);
            List<SyncException> exceptions = syncExceptionDao.findList(query);
            if (CollUtil.isEmpty(exceptions)) {
                break;
            }
            totalFetched.addAndGet(exceptions.size());
            // Null ids are dropped and duplicates removed before the single batch lookup of
            // current feedback.
            List<String> messageIds = exceptions.stream().map(SyncException::getMessageId).filter(Objects::nonNull).distinct().collect(Collectors.toList());

            Map<String, MessageFeedback> feedbackMap = new HashMap<>();
            if(CollUtil.isNotEmpty(messageIds)){
                // 批量查询最新的反馈信息
                List<MessageFeedback> feedbackList= conversationFeedBackService.findByMessageIds(messageIds);
                // The toMap merge function keeps the first entry when two feedback records share a
                // messageId. Without it, Collectors.toMap throws IllegalStateException on the
                // duplicate key.
                if(CollUtil.isNotEmpty(feedbackList)){
                    // 转 Map，使用 messageId 作为 key
                    feedbackMap = feedbackList.stream()
                            .collect(Collectors.toMap(MessageFeedback::getMessageId, f -> f, (v1, v2) -> v1));
                }
            }

            List<String> finalIds = new ArrayList<>();
            List<SyncExceptionDao.BatchUpdateItem> finalUpdates = new ArrayList<>();
            // Records of this page that still match the query and stay ahead of the next page.
            int remaining = 0;

            for (SyncException exception : exceptions) {
                // 针对单条记录加锁
                String lockKey = "ania:feedback:retry:" + exception.getId();
                String tryLock = redisLock.tryLock(lockKey, 5000L);
                if (tryLock == null) {
                    skipCount.incrementAndGet();
                    // A record locked elsewhere is neither deleted nor updated here. It therefore
                    // still matches the query and must be counted in remaining so the next page
                    // skips it.
                    remaining++;
                    continue;
                }
                try {
                    SyncException freshException = syncExceptionDao.findById(exception.getId());
                    // A record deleted or raised to three retries since the page was read no
                    // longer matches the query, so it is skipped without adding to remaining.
                    if (freshException == null || freshException.getRetryCount() >= 3) {
                        skipCount.incrementAndGet();
                        continue;
                    }

                    // 业务类型是FEEDBACK_SYNC，payload 即 UserReportDto 的 JSON
                    String payload = exception.getPayload();
                    // The payload is taken from the page copy; the fresh read only gates existence
                    // and retry count.
                    if (StrUtil.isBlank(payload)) {
                        addFailureItem(exception, "Payload为空", finalUpdates);
                        processCount.incrementAndGet();
                        continue;
                    }

                    // A payload that fails to parse throws into the outer catch and becomes a task
                    // failure. When the check below returns false, the record is deleted without a
                    // push and counted as a success once the delete runs.
                    UserReportDto userReportDto = JSONUtil.toBean(payload, UserReportDto.class);
                    //判断要不要上传最新的反馈记录
                    if(!checkIsNeedSyncUserReport(exception.getMessageId(), userReportDto.getModifyTime(), feedbackMap)){
                        //无需同步，删除异常记录
                        finalIds.add(exception.getId());
                        processCount.incrementAndGet();
                        continue;
                    }
                    //获取上传目标地址
                    FusionAssistant fusionAssistant = getAssistantInfo(userReportDto.getAssistantId());
                    if(fusionAssistant == null){
                        addFailureItem(exception, "未找到助理信息", finalUpdates);
                        processCount.incrementAndGet();
                        continue;
                    }

                    // 获取Token并上传记录
                    try {
                        // Failures of the token fetch or the push are caught here and recorded
                        // with the exception message, so they never reach the outer catch.
                        String tenantToken = iamHelper.getTenantToken(userReportDto.getTenantId());
                        Boolean result = fusionAgentHelper.userReport(fusionAssistant.getBaseURL(), tenantToken, userReportDto);
                        // Only an explicit TRUE counts as success; false or null from userReport
                        // becomes a failure item.
                        if (Boolean.TRUE.equals(result)) {
                            finalIds.add(exception.getId());
                            processCount.incrementAndGet();
                        } else {
                            addFailureItem(exception, "同步返回失败", finalUpdates);
                            processCount.incrementAndGet();
                        }
                    } catch (Exception e) {
                        log.error("同步点赞异常", e);
                        addFailureItem(exception, "调用异常: " + e.getMessage(), finalUpdates);
                        processCount.incrementAndGet();
                    }

                } catch (Exception e) {
                    log.error("处理反馈重试任务内部异常", e);
                    addFailureItem(exception, "任务处理异常", finalUpdates);
                    processCount.incrementAndGet();
                } finally {
                    redisLock.unlock(lockKey, tryLock);
                }
            }

            // 批量删除成功项
            if (CollUtil.isNotEmpty(finalIds)) {
                try {
                    // Deletes the page's pushed and superseded records by _id in one query.
                    // successCount grows only if this delete succeeds.
                    syncExceptionDao.delete(new Query(Criteria.where("_id").in(finalIds)));
                    successCount.addAndGet(finalIds.size());
                } catch (Exception e) {
                    log.error("批量删除反馈异常记录失败", e);
                    // If the delete throws, these records are treated as still matching and are
                    // added to remaining.
                    remaining += finalIds.size();
                }
            }

            // 批量更新失败项
            if (CollUtil.isNotEmpty(finalUpdates)) {
                try {
                    // retryCount and updateTime change only if this write succeeds. On failure the
                    // records count as still matching and are added to remaining.
                    syncExceptionDao.bulkUpdate(finalUpdates);
                    failCount.addAndGet(finalUpdates.size());
                } catch (Exception e) {
                    log.error("批量更新反馈异常记录失败", e);
                    remaining += finalUpdates.size();
                }
            }

            // A short page means no further matching records existed when it was read. Example for
            // the skip advance below: a page of 1000 with 5 records locked elsewhere and both
            // writes succeeding adds 5 to skip.
            if (exceptions.size() < PAGE_SIZE) {
                break;
            }
            skip += remaining;
        }

        log.info("========== 点赞点踩异常重试任务结束 ==========");
        log.info("扫描总数: {}, 处理总数: {}, 成功: {}, 失败: {}, 跳过: {}",
                totalFetched.get(), processCount.get(), successCount.get(), failCount.get(), skipCount.get());
    }

    /**
     * Returns false only when feedback for the message exists, has a non-null modifyTime, and that
     * time is later than userActionTime. Example: payload 1000 against stored 2000 gives false.
     * Payload 2000 against stored 1000, equal times, or no stored feedback (including a null
     * messageId) gives true.
     */
    private Boolean checkIsNeedSyncUserReport(String messageId, Long userActionTime, Map<String, MessageFeedback> feedbackMap){
        MessageFeedback messageFeedback = feedbackMap.get(messageId);
        if(Objects.nonNull(messageFeedback)){
            Long dbModifyTime = messageFeedback.getModifyTime();
            if(Objects.isNull(dbModifyTime)){
                return true;
            }
            if (userActionTime < dbModifyTime) {
                return false;
            }
        }
        return true;
    }

    private FusionAssistant getAssistantInfo(String assistantId) {
        return fusionAssistantMgDao.findByAssistantId(assistantId);
    }

    /**
     * Builds the update but does not write it. The update matches on _id, adds one to retryCount,
     * stores the message and sets updateTime to now. A record at retryCount 2 reaches 3 and is
     * never selected again, though it stays in the collection.
     */
    private void addFailureItem(SyncException exception, String errorMsg, List<SyncExceptionDao.BatchUpdateItem> list) {
        SyncExceptionDao.BatchUpdateItem item = new SyncExceptionDao.BatchUpdateItem(
                new Query(Criteria.where("_id").is(exception.getId())),
                new Update().inc("retryCount", 1).set("errorMessage", errorMsg).set("updateTime", System.currentTimeMillis())
        );
        list.add(item);
    }
}
