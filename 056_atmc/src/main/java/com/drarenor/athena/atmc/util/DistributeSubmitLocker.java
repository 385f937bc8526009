/*
 * Serializes submissions on one project card or backlog item through a Redis-backed lock keyed by
 * the DTO's lockId, so concurrent submits for the same record run one at a time. tryLockSubmit
 * takes the lock and compares the caller's submitId with the one stored in the database. It then
 * runs the caller's callback and writes the fresh submitId into the DTO's return map. Calls
 * without a lockId, and print operations, skip all of this and run the callback directly. The lock
 * is released after the surrounding Spring transaction completes, or at once when there is none.
 */
package com.drarenor.athena.atmc.util;

import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.util.model.DistributeSubmitLockerDTO;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class DistributeSubmitLocker {

    private static final Logger log = LoggerFactory.getLogger(DistributeSubmitLocker.class);

    /**
     * Maximum time to wait for the lock, in the unit passed to tryLock; tryLockSubmit passes
     * seconds, so a caller waits up to 120 s.
     */
    private static final long LOCK_TIME=120L;

    /**
     * Callback for submit types whose business logic produces no result.
     */
    public interface Action {
        void action();
    }

    /**
     * Callback for type 0, whose returned map is merged into the DTO's return map.
     */
    public interface GetAction {
        Map action();
    }

    /**
     * 加锁提交
     */
    public static void tryLockSubmit(DistributeSubmitLockerDTO distributeSubmitLockerDTO, Action action, GetAction getAction){

        if(distributeSubmitLockerDTO.getLockId() == null){
            // 未传项目或工作事项id 不加锁
            executeAction(distributeSubmitLockerDTO,action,getAction);
            return;
        }

        // 打印操作不加锁
        if("ATMC_PRINT".equals(distributeSubmitLockerDTO.getCategory())){
            executeAction(distributeSubmitLockerDTO,action,getAction);
            return;
        }

        // All callers sharing a lockId contend for the same key, whether they are projects or
        // backlog items.
        String lockKey = MessageFormat.format("atmc:submit:{0}",distributeSubmitLockerDTO.getLockId());
        Lock lock = distributeSubmitLockerDTO.getRedisLockRegistry().obtain(lockKey);

        //获取锁成功后提交流程逻辑
        try {
            // A failed wait throws a type-specific business exception, so neither the check nor
            // the callback runs.
            if(!tryLock(lock, TimeUnit.SECONDS)){
                throwSubmitException(distributeSubmitLockerDTO.getType());
            }
            //第一步校验数据中data的submitId顺序
            Integer checkResult = checkSubmitRecord(distributeSubmitLockerDTO);
            // Only an exact match (0) or an unchecked case (999) may proceed; for example, stored
            // 6 and passed 5 give 1 and are rejected as a stale submit.
            if(checkResult != 0 && checkResult != 999){
                //第二步抛异常
                throwSubmitException(distributeSubmitLockerDTO.getType());
            }

            //第三步提交流程
            //分别执行不同的业务逻辑
            executeAction(distributeSubmitLockerDTO,action,getAction);

            //第四部更新提交id
            updateSubmitResult(checkResult,distributeSubmitLockerDTO);

        } catch (InterruptedException ex) {
            // Interruption while waiting ends the call without running the callback and without
            // throwing to the caller.
            log.warn("[lock submitAction] error:{}, stack:{}", ex, ex.getStackTrace());
            // Restores the interrupt flag cleared by the interrupted wait, so callers can still
            // see it.
            Thread.currentThread().interrupt();
        }finally{
            // 当前事务结束后再解锁
            try{
                // Inside a transaction, unlocking is deferred to afterCompletion so the lock also
                // covers commit or rollback; otherwise a second submit could read the old submitId
                // before this one is committed.
                if (TransactionSynchronizationManager.isActualTransactionActive()) {
                    TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                        @Override
                        public void afterCompletion(int status) {
                            DistributeSubmitLocker.releaseLock(lock);
                        }
                    });
                } else {
                    releaseLock(lock);
                }
            }catch (Exception e){
                log.error("this transaction has exception!", e);
            }
        }
    }

    /**
     * 执行业务代码
     */
    public static void executeAction(DistributeSubmitLockerDTO distributeSubmitLockerDTO, Action action, com.drarenor.athena.atmc.util.DistributeSubmitLocker.GetAction getAction) {
        // The type selects both the callback used here and the exception thrown in
        // throwSubmitException; unknown types behave like 1 and 2.
        switch (distributeSubmitLockerDTO.getType()){
            case 0:
                //type：0 更新任务卡片
                distributeSubmitLockerDTO.getReturnMap().putAll(getAction.action());
                break;
            case 1:
                //type：1 指派
                action.action();
                break;
            case 2:
                //type：2 交接
                action.action();
                break;
            default:action.action();
        }
    }

    /**
     * Skipped for 999, so unchecked submits never change the stored submitId.
     */
    public static void updateSubmitResult(Integer checkResult, DistributeSubmitLockerDTO distributeSubmitLockerDTO) {
        //第四步更新data中submitId
        if(checkResult != 999){
            int submitId = 0;
            if(distributeSubmitLockerDTO.isProject()){
                // After the mapper update, the row is re-read so the returned submitId is whatever
                // the database now holds; a missing row leaves it at 0.
                distributeSubmitLockerDTO.getPtmProjectCardMapper().updateSubmitId(distributeSubmitLockerDTO.getLockId());
                PtmProjectCard ptmProjectCard = distributeSubmitLockerDTO.getPtmProjectCardMapper().selectById(distributeSubmitLockerDTO.getLockId());
                submitId = ptmProjectCard != null ? ptmProjectCard.getSubmitId():submitId;
            }else{
                submitId = distributeSubmitLockerDTO.getPtmBacklogMapper().updateSubmitId(distributeSubmitLockerDTO.getLockId());
                PtmBacklog ptmBacklog = distributeSubmitLockerDTO.getPtmBacklogMapper().selectById(distributeSubmitLockerDTO.getLockId());
                submitId = ptmBacklog != null ? ptmBacklog.getSubmitId():submitId;
            }
            // MapUtils.isEmpty is also true for null, so this guarantees a map exists before
            // submitId is stored.
            if(MapUtils.isEmpty(distributeSubmitLockerDTO.getReturnMap()))
                distributeSubmitLockerDTO.setReturnMap(Maps.newHashMap());
            distributeSubmitLockerDTO.getReturnMap().put("submitId", submitId);
        }
    }

    /**
     * Every branch throws, so a call to this method never returns normally.
     */
    public static void throwSubmitException(Integer type) {
        switch (type){
            case 0:
                throw ErrorCodeEnum.ATMC_SUBMIT_TASK_LOCK_ERROR.getBusinessException();
            case 1:
                throw ErrorCodeEnum.ATMC_SUBMIT_REASSIGN_LOCK_ERROR.getBusinessException();
            case 2:
                throw ErrorCodeEnum.ATMC_SUBMIT_HANDOVER_LOCK_ERROR.getBusinessException();
            default:
                throw ErrorCodeEnum.ATMC_SUBMIT_TASK_LOCK_ERROR.getBusinessException();
        }
    }


    /**
     * 返回值的含义：
     * 0：传入的submitId等于数据库中的submitId，允许提交
     * 1：数据库中的submitId大于传入的submitId，不允许提交
     * -1：数据库中的submitId小于传入的submitId，不允许提交
     * 999：无需校验或数据库中无submitId，允许提交
     */
    public static Integer checkSubmitRecord(DistributeSubmitLockerDTO distributeSubmitLockerDTO) {
        //是否无需处理
        if(BooleanUtils.isTrue(distributeSubmitLockerDTO.getIsExclude()))
            return 999;

        //未传submitId时返回999
        if(distributeSubmitLockerDTO.getSubmitId() != null){

            //查询表中现有submitId
            Integer dbSubmitId;
            // The isProject flag decides whether the lockId is looked up as a project card or as a
            // backlog item.
            if(distributeSubmitLockerDTO.isProject()){
                PtmProjectCard ptmProjectCard = distributeSubmitLockerDTO.getPtmProjectCardMapper().selectById(distributeSubmitLockerDTO.getLockId());
                dbSubmitId = ptmProjectCard != null ? ptmProjectCard.getSubmitId():null;
            }else{
                PtmBacklog ptmBacklog = distributeSubmitLockerDTO.getPtmBacklogMapper().selectById(distributeSubmitLockerDTO.getLockId());
                dbSubmitId = ptmBacklog != null ? ptmBacklog.getSubmitId():null;
            }

            // A missing row and a row without a submitId are treated alike and allowed through.
            if(dbSubmitId == null){
                //表中无submitId自动放行
                return 999;
            }
            //返回值直接使用compareTo的结果
            return dbSubmitId.compareTo(distributeSubmitLockerDTO.getSubmitId());
        }
        return 999;
    }

    /**
     * 尝试加锁
     */
    public static boolean tryLock(Lock lock, TimeUnit timeUnit) throws InterruptedException {
        return lock.tryLock(LOCK_TIME, timeUnit);
    }

    /**
     * Unlock failures, such as a lock that has expired or is not held by this thread, are only
     * logged and never reach the caller.
     */
    public static void releaseLock(Lock lock) {
        try{
            lock.unlock();
        }catch (Exception e){
            log.warn("unlock redis error:" + e.getMessage());
        }
    }
}
