/*
 * Two XXL-JOB handlers purge snapshot records by reading rows with entry "1" from the SnapData
 * table and grouping their dmcIds by tenant. For each tenant they fetch a virtual token, delete
 * the data through DMC and then delete the matching table rows. When a tenant's step fails, each
 * of its rows gets its deleteFailed count raised instead. deleteRealtimeData takes rows older than
 * one week with a count of at most 3, up to 1000 per run, under a Redis lock. deleteFailData takes
 * any row with a count of at least 3, ten per run, without the lock, so that counter hands rows
 * from the first job to the second.
 */
package com.drarenor.athena.adt.job;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.adt.agileReport.dao.SnapShotDataMapper;
import com.drarenor.athena.adt.domain.dmc.DmcService;
import com.drarenor.athena.adt.domain.po.SnapData;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.xxl.job.core.context.XxlJobHelper;
import com.xxl.job.core.handler.annotation.XxlJob;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Component;

@Component
public class SnapShotTaskJob {

    private static final Logger log = LoggerFactory.getLogger(SnapShotTaskJob.class);

    /**
     * Caps the rows read in one deleteRealtimeData run; rows beyond it stay in the table for later
     * runs.
     */
    private static final int LIMIT_AMOUNT = 1000;

    @Autowired
    private SnapShotDataMapper snapShotDataMapper;

    @Autowired
    private DmcService dmcService;

    @Autowired
    TenantService tenantService;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Single Redis key shared by every instance running this job, so only one instance at a time
     * passes tryAcquireLock.
     */
    private static final String LOCK_KEY = "deleteRealtimeDataLock";

    /**
     * Used only to format the cutoff time in log lines.
     */
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final long DELETE_FIXED_RATE = 1000 * 60 * 5L;

    /**
     * Lock lifetime in seconds, passed as the TTL to setIfAbsent; Redis drops the key after this
     * time whether or not the run has finished.
     */
    private static final long LOCK_EXPIRE = 3L;

    /**
     * Column names used in the query wrappers; they must match the SnapData table's column names.
     */
    private static final String DMC_ID = "dmcId";
    private static final String TENANT_ID = "tenantId";
    private static final String REQUEST_TIME = "requestTime";
    private static final String ENTRY = "entry";
    private static final String DELETE_FAILED = "deleteFailed";

    @XxlJob(value = "deleteRealtimeDataJobHandler")
    public void deleteRealtimeData() {
        // Value stored under the lock key, the current millis plus 3000 as text, e.g. "1003000" at
        // 1000000 ms; releaseLock deletes the key only if it still holds this exact string.
        String lockValue = String.valueOf(System.currentTimeMillis() + 3000L);
        // 检查并尝试获取锁
        if (!tryAcquireLock(LOCK_KEY, lockValue, LOCK_EXPIRE)) {
            // This return is before the try, so the finally block does not run and the lock held
            // by the other instance is left in place.
            log.info("任务获取锁失败");
            XxlJobHelper.log("任务获取锁失败");
            return;
        }

        try {

            // Cutoff is now minus seven days in server local time; only rows whose requestTime is
            // strictly earlier are selected.
            LocalDateTime sevenDaysAgo = LocalDateTime.now().minusWeeks(1);

            log.info("删除{}之前的实时数据", sevenDaysAgo.format(formatter));
            XxlJobHelper.log("删除{}之前的实时数据", sevenDaysAgo.format(formatter));

            QueryWrapper<SnapData> queryWrapper = new QueryWrapper<>();
            // Only dmcId and tenantId are loaded, newest eligible rows first, and the limit clause
            // is appended raw to the SQL by last().
            queryWrapper.select(DMC_ID, TENANT_ID)
                    .lt(REQUEST_TIME, sevenDaysAgo)
                    .eq(ENTRY, "1")
                    .le(DELETE_FAILED, 3)
                    .orderByDesc(REQUEST_TIME)
                    .last(String.format("limit %d", LIMIT_AMOUNT));

            List<SnapData> results = snapShotDataMapper.selectList(queryWrapper);

            // Returning here still passes through the finally block, so the lock is released.
            if (results.isEmpty()) {
                log.info("没有找到符合条件的数据, 本次任务结束");
                XxlJobHelper.log("没有找到符合条件的数据, 本次任务结束");
                return;
            }

            // 根据租户id分类
            Map<String, List<String>> groupedByTenantId = results.stream()
                    .collect(Collectors.groupingBy(
                            SnapData::getTenantId,
                            Collectors.mapping(SnapData::getDmcId, Collectors.toList())
                    ));

            // 遍历分组结果
            groupedByTenantId.forEach((tenantId, dmcIdList) -> {
                // Each tenant has its own try so that one tenant's failure does not stop the
                // others; the grouping above throws if any row has a null tenantId, which ends the
                // whole run in the outer catch.
                try {
                    // 调用DMC接口删除实时数据
                    String resultToken = tenantService.queryApiVirtualToken(tenantId).getString("token");
                    // Passes an empty list as the first argument and this tenant's dmcIds as the
                    // second, authorised by the tenant's virtual token.
                    dmcService.deleteBatchAgileData(Collections.emptyList(), dmcIdList, resultToken);

                    // 删除MySQL中的相关记录
                    QueryWrapper<SnapData> deleteWrapper = new QueryWrapper<>();
                    // MySQL rows are deleted only after the DMC call, so a DMC failure keeps the rows
                    // for the failure-count update and the next run.
                    deleteWrapper.in(DMC_ID, dmcIdList);
                    snapShotDataMapper.delete(deleteWrapper);
                } catch (Exception e) {
                    // The whole tenant group is counted as failed, even when the DMC call
                    // succeeded and only the table delete threw; a row at count 3 still matches
                    // this job's filter, and from 4 on only deleteFailData selects it.
                    XxlJobHelper.log("删除TenantId为{}的数据失败，错误信息：{}", tenantId, e.getMessage());
                    log.error("删除TenantId为{}的数据失败，错误信息：{}", tenantId, e.getMessage());

                    // 更新删除失败次数
                    updateDeleteFailedCount(dmcIdList);
                }
            });
        } catch (Exception ex) {
            // Reached when the query or the grouping fails; nothing is retried here, and the next
            // scheduled run starts over from the table.
            XxlJobHelper.log("定时任务删除实时数据失败：{}, 此次任务结束等待下次继续删除", ex.getMessage(), ex);
            log.error("定时任务删除实时数据失败：{}, 此次任务结束等待下次继续删除", ex.getMessage(), ex);
        } finally {
            // 确保在方法结束时释放锁
            releaseLock(LOCK_KEY, lockValue);
        }
    }

    // 方法：更新删除失败次数
    private void updateDeleteFailedCount(Collection<String> dmcIds) {
        // A null or empty collection only logs; otherwise each id is incremented in its own call.
        if (dmcIds != null && !dmcIds.isEmpty()) {
            for (String dmcId : dmcIds) {
                try {
                    // A failure for one id is logged and the loop goes on, so the other ids still
                    // get their count raised.
                    snapShotDataMapper.incrementDeleteFailedCount(dmcId);
                } catch (Exception e) {
                    XxlJobHelper.log("Failed to increment deleteFailed for dmcId {}: {}", dmcId, e.getMessage());
                    log.error("Failed to increment deleteFailed for dmcId {}: {}", dmcId, e.getMessage());
                }
            }
        } else {
            XxlJobHelper.log("No dmcIds provided for updating delete failed count.");
            log.info("No dmcIds provided for updating delete failed count.");
        }
    }

    /**
     * Retries rows whose count is at least 3, with no age cutoff and no Redis lock; a failure
     * raises the count again, so such rows stay eligible on every run until they are deleted.
     */
    @XxlJob(value = "deleteFailDataJobHandler")
    public void deleteFailData() {
        try {
            // 查询数据库中那些失败3次还未被删除的dmcId
            QueryWrapper<SnapData> queryWrapper = new QueryWrapper<>();
            queryWrapper.select(DMC_ID, TENANT_ID)
                    .eq(ENTRY, "1")
                    .ge(DELETE_FAILED, 3)
                    .orderByDesc(REQUEST_TIME)
                    .last("limit 10");

            // As in deleteRealtimeData, each loaded SnapData holds only its dmcId and tenantId.
            List<SnapData> results = snapShotDataMapper.selectList(queryWrapper);

            if (results.isEmpty()) {
                log.info("没有找到符合二次删除条件的数据, 本次二次删除任务结束");
                XxlJobHelper.log("没有找到符合二次删除条件的数据, 本次二次删除任务结束");
                return;
            }

            // 根据租户id分类
            Map<String, List<String>> groupedByTenantId = results.stream()
                    .collect(Collectors.groupingBy(
                            SnapData::getTenantId,
                            Collectors.mapping(SnapData::getDmcId, Collectors.toList())
                    ));

            // 遍历分组结果
            groupedByTenantId.forEach((tenantId, dmcIdList) -> {
                try {
                    // 调用DMC接口删除实时数据
                    String resultToken = tenantService.queryApiVirtualToken(tenantId).getString("token");
                    // Same DMC call as in deleteRealtimeData, and the table rows are removed only
                    // after it returns.
                    dmcService.deleteBatchAgileData(Collections.emptyList(), dmcIdList, resultToken);

                    // 删除MySQL中的相关记录
                    QueryWrapper<SnapData> deleteWrapper = new QueryWrapper<>();
                    deleteWrapper.in(DMC_ID, dmcIdList);
                    snapShotDataMapper.delete(deleteWrapper);

                    // 日志记录
                    log.info("成功删除TenantId为{}的数据，DmcId列表：{}", tenantId, dmcIdList);
                    XxlJobHelper.log("成功删除TenantId为{}的数据，DmcId列表：{}", tenantId, dmcIdList);

                } catch (Exception e) {
                    XxlJobHelper.log("删除TenantId为{}的数据失败，错误信息：{}", tenantId, e.getMessage());
                    log.error("删除TenantId为{}的数据失败，错误信息：{}", tenantId, e.getMessage());

                    // 更新删除失败次数
                    updateDeleteFailedCount(dmcIdList);
                }
            });

        } catch (Exception ex) {
            XxlJobHelper.log("定时二次删除任务实时数据失败：{}, 此次任务结束等待下次继续删除", ex.getMessage(), ex);
            log.error("定时二次删除任务实时数据失败：{}, 此次任务结束等待下次继续删除", ex.getMessage(), ex);
        }
    }

    /**
     * setIfAbsent with a TTL sets the key and its expiry in one Redis command and returns false
     * when the key already exists; a null reply also counts as not acquired.
     */
    private boolean tryAcquireLock(String lockKey, String lockValue, long lockExpire) {
        ValueOperations<String, String> ops = stringRedisTemplate.opsForValue();
        Boolean acquired = ops.setIfAbsent(lockKey, lockValue, lockExpire, TimeUnit.SECONDS);
        return Boolean.TRUE.equals(acquired);
    }

    /**
     * Reads the key and then deletes it in two separate calls; when the TTL has expired, or
     * another run has stored its own value, the values differ and the key is left untouched.
     */
    private void releaseLock(String lockKey, String lockValue) {
        ValueOperations<String, String> ops = stringRedisTemplate.opsForValue();
        String currentValue = ops.get(lockKey);
        if (lockValue.equals(currentValue)) {
            // 只有锁的值相同时才删除
            stringRedisTemplate.delete(lockKey);
            XxlJobHelper.log("Lock released successfully.");
            log.info("Lock released successfully.");
        } else {
            // 锁已被其他任务实例修改或已过期
            log.warn("Lock was already released or expired.");
            XxlJobHelper.log("Lock was already released or expired.");
        }
    }
}
