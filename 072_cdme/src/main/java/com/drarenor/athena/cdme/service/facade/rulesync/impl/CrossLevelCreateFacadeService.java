/*
 * Moves one detection rule from its old EOC scope to several new EOC scopes. The public entry
 * checks the input, loads the rule and stops its schedule if it is running. It then runs the
 * private sync under a lock. The sync reads the old trigger's increment records and matches them
 * to the new EOCs. It snapshots the old dedup cache, deletes the old rule, saves one rule per new
 * EOC, copying cache and increment, creates the new schedules in one batch, and then deletes the
 * old schedule. On any exception it restores the old cache, deletes the new cache keys, recreates
 * the old schedule if it was running, and rethrows.
 */
package com.drarenor.athena.cdme.service.facade.rulesync.impl;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.enums.ResultEnum;
import com.drarenor.athena.cdme.core.exception.ArgumentValidException;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.exception.RollbackException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.CrossLevelDto;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.TriggerRepDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;
import com.drarenor.athena.cdme.service.client.IScheduleClient;
import com.drarenor.athena.cdme.service.client.IThemeMapClient;
import com.drarenor.athena.cdme.service.facade.detection.data.IDupDataCacheFacadeService;
import com.drarenor.athena.cdme.service.facade.eoc.IMatchFacadeService;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.AbstractCreateRuleService;
import com.drarenor.athena.cdme.service.facade.rulesync.ICrossLevelCreateFacadeService;
import com.drarenor.athena.cdme.service.srp.cache.ILockService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Adds EOC matching, dedup cache, schedule and lock collaborators to the rule-trigger operator and
 * theme map client, which are handed to the abstract base.
 */
@Slf4j
@Service("cdmeCrossLevelCreateFacadeService")
public class CrossLevelCreateFacadeService extends AbstractCreateRuleService implements ICrossLevelCreateFacadeService {

    /**
     * Pairs each new EOC with a matching increment record of the old trigger, if there is one.
     */
    private final IMatchFacadeService eocMatchService;

    /**
     * Dedup cache is read before the old rule is removed, written for each new rule, and written
     * or deleted again during rollback.
     */
    private final IDupDataCacheFacadeService dupDataCacheFacadeService;

    private final IScheduleClient scheduleClient;

    private final ILockService lockService;

    public CrossLevelCreateFacadeService(IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService,
                                   IThemeMapClient themeMapClient,
                                   IDupDataCacheFacadeService dupDataCacheFacadeService,
                                   IScheduleClient scheduleClient,
                                   IMatchFacadeService eocMatchService,
                                   ILockService lockService) {
        // The ruleTriggerOperatorFacadeService used throughout this class is the one passed to the
        // base here, since no such field is declared in this class.
        super(ruleTriggerOperatorFacadeService, themeMapClient);
        this.dupDataCacheFacadeService = dupDataCacheFacadeService;
        this.scheduleClient = scheduleClient;
        this.eocMatchService = eocMatchService;
        this.lockService = lockService;
    }

    /**
     * Order matters: the schedule is stopped before the lock is taken, so a status-query or stop
     * failure aborts with no lock held and no data changed.
     */
    @Override
    @Transactional("dw-transactionManager")
    public ResultDto syncCrossLevelRule(CrossLevelDto crossLevelDto) {
        // 入参校验
        if (CollectionUtil.isEmpty(crossLevelDto.getNewEocList())) {
            // A null or empty list of new EOCs is rejected before any lookup or remote call.
            throw new ArgumentValidException(ErrorCodeEnum.CROSS_LEVEL_NEW_EOC_EMPTY);
        }
        // 查询侦测规则信息
        MonitorRuleDto ruleDto = getRelativeRuleInfo(crossLevelDto);

        // 优先执行停排程操作（更新前先关掉排程-Y则停排程再新增/N直接新增）
        ResultDto<String> statusResult = disableIfSrcScheduleEnable(ruleDto);
        if (MonitorHelper.isResultFail(statusResult)) {
            throw new BusinessException(statusResult.getCode(), statusResult.getMessage());
        }
        // 加锁
        Lock lock = lockService.lock(MonitorHelper.buildLockKey(ruleDto.getRuleModel()),
                MonitorHelper.buildOldLockKey(ruleDto.getRuleModel()));

        // The lock is released in finally even when the sync throws, so the sync's own rollback
        // also runs while the lock is still held.
        try {
            // 处理跨层级业务
            syncCrossLevelRule(crossLevelDto, ruleDto, statusResult.getData());

        }finally {
            lockService.unlock(lock);
        }

        // The private sync's return value is discarded; failure is reported only through
        // exceptions.
        return ResultHelper.generateResult(true, ResultEnum.RULE_SCHEDULE_SUCCESS.getMessage());
    }

    private ResultDto syncCrossLevelRule(CrossLevelDto crossLevelDto, MonitorRuleDto ruleDto, String scheduleStatus) {
        // 读取入参
        String ruleId = crossLevelDto.getRuleId();
        String tenantId = crossLevelDto.getTenantId();
        // getEocMap holds the single old EOC; it is used only to delete the old rule's rows.
        EocDto oldEoc = crossLevelDto.getEocMap();
        List<EocDto> newEocs = crossLevelDto.getNewEocList();

        log.info("跨层级批量创建侦测规则入参:ruleId:{}, tenantId:{}, eocMap:{}", ruleId, tenantId,
                JsonUtil.getJsonString(newEocs));

        // Both collections are declared outside the try so the catch can roll back whatever was
        // gathered; if matching fails, both are still empty and rollback restores only the
        // schedule.
        Map<String,JSONArray> cacheMap = new HashMap<>();
        List<TriggerRepDto> triggerRepDtos = new ArrayList<>();
        try {
            // 获取旧触发器的增量
            List<MonitorTriggerInsModel> insModels = ruleTriggerOperatorFacadeService.queryTriggerInsByTriggerId(ruleDto.getRuleModel().getTriggerId());
            // 匹配关系
            triggerRepDtos = eocMatchService.processEocMatchIns(newEocs, insModels, ruleDto.getRuleModel());

            // 获取旧KEY对应的缓存数据
            for (TriggerRepDto triggerRepDto : triggerRepDtos) {
                // Only pairs that carry an old increment get a cache snapshot, keyed by the
                // increment's old company and site through buildRedisKey.
                if(null!=triggerRepDto.getIns()) {
                    // 获取旧缓存数据
                    String redisKey = MonitorHelper.buildRedisKey(tenantId, ruleId,
                            triggerRepDto.getIns().getEocCompanyId(),
                            triggerRepDto.getIns().getEocSiteId(), ruleDto.getRuleModel().getProductName());
                    // The snapshot must be taken before removeRule, which cleans this dedup data;
                    // without it there is nothing left to copy to the new rules or to restore on
                    // failure.
                    cacheMap.put(redisKey, dupDataCacheFacadeService.getDupData(redisKey));
                }
            }

            // 删除旧触发器
            removeRule(ruleDto, oldEoc, triggerRepDtos);

            // 创建新触发器
            List<MonitorRuleDto> batchRules = new ArrayList<>();
            // Exactly one new rule is created for each matched pair, whether or not it carries an
            // increment.
            for (TriggerRepDto triggerRepDto : triggerRepDtos) {
                if(null != triggerRepDto.getIns()) {
                    // 具有增量的
                    String redisKey = MonitorHelper.buildRedisKey(tenantId, ruleId,
                            triggerRepDto.getIns().getEocCompanyId(),
                            triggerRepDto.getIns().getEocSiteId(), ruleDto.getRuleModel().getProductName());
                    // The key is rebuilt exactly as in the snapshot loop, so the lookup hits the
                    // same entry; if getDupData returned null, the cache copy is skipped.
                    batchRules.add(createMonitorRule(ruleDto.getRuleModel(), triggerRepDto, cacheMap.get(redisKey), scheduleStatus));

                }else{
                    // 不具有增量的
                    batchRules.add(createMonitorRule(ruleDto.getRuleModel(), triggerRepDto, null, scheduleStatus));
                }
            }
            // All new schedules are created in one call, passing the status captured before the
            // old schedule was stopped.
            ResultDto batchScheduleResult = scheduleClient.createSchedule(batchRules, scheduleStatus);
            if(MonitorHelper.isResultFail(batchScheduleResult)) {
                log.error("批量创建排程失败，回滚数据！");
                // Thrown inside the try, so the catch below performs the manual rollback before
                // this exception propagates.
                throw new RollbackException(batchScheduleResult.getCode(), batchScheduleResult.getMessage());
            }
            // 删除排程
            ResultDto deleteScheduleResult = scheduleClient.deleteSchedule(ruleDto.getTriggerId(), ruleDto.getTenantId());
            // A delete failure removes the new schedules and throws, so the catch restores the
            // cache and the old schedule state.
            if(MonitorHelper.isResultFail(deleteScheduleResult)){
                // Best-effort cleanup of the schedules just created; the results of these
                // deletions are not checked.
                batchRules.forEach(r -> scheduleClient.deleteSchedule(r.getTriggerId(), r.getTenantId()));
                throw new BusinessException(deleteScheduleResult.getCode(), deleteScheduleResult.getMessage());
            }

        }catch (Exception e){
            log.error("跨层级更新规则失败，插入老缓存数据，恢复排程状态，回滚数据！", e);
            // Rollback runs before the rethrow, so the caller always sees the original exception
            // after cache and schedule state have been restored.
            processRollback(ruleDto, cacheMap, scheduleStatus, triggerRepDtos);
            throw e;
        }

        return ResultHelper.generateResult(true, ResultEnum.RULE_SCHEDULE_SUCCESS.getMessage());
    }

    /**
     * Saves the base rule for the pair's new EOC through the base class's saveRule. If old data is
     * available, it then copies the cache and the increment onto it. A failed save throws
     * BusinessException, which the sync's catch turns into a full rollback.
     */
    private MonitorRuleDto createMonitorRule(MonitorRuleModel ruleModel,
                                             TriggerRepDto triggerRepDto,
                                             JSONArray cache,
                                             String scheduleStatus) {

        String ruleId =ruleModel.getRuleId();
        String tenantId =ruleModel.getTenantId();
        // 保存侦测规则基础信息
        ResultDto<MonitorRuleDto> saveResult = saveRule(tenantId, triggerRepDto.getEocDto(), ruleId, scheduleStatus);
        if (MonitorHelper.isResultFail(saveResult)) {
            throw new BusinessException(saveResult.getCode(), saveResult.getMessage());
        }
        // 复制老缓存
        if(null!=cache){
            // The copy is written under the cross-level key of the new rule and new EOC, not under
            // the old buildRedisKey format.
            replicateCache(saveResult.getData().getRuleModel(), triggerRepDto.getEocDto(), cache);
        }

        // 复制老增量
        if(null!=triggerRepDto.getIns()){
            replicateTriggerIns(triggerRepDto, saveResult.getData().getTriggerModel());
        }
        log.info("跨层级创建侦测规则成功，ruleId:{}, tenantId:{}, eocMap:{}", ruleId, tenantId, JsonUtil.getJsonString(triggerRepDto.getEocDto()));
        return saveResult.getData();
    }

    private void replicateCache(MonitorRuleModel ruleModel, EocDto eocDto, JSONArray cache) {
        String cacheKey = getCacheKey(ruleModel.getRuleId(), ruleModel.getTenantId(),
                ruleModel.getProductName(), eocDto);
        dupDataCacheFacadeService.saveDupData(ruleModel, eocDto, cacheKey, cache);
    }

    /**
     * Creates an increment record for the new trigger under the new EOC's company and site,
     * carrying over the old last-monitor time. If the old time is null, the new trigger's creation
     * time is used instead, so detection resumes from the moment the trigger was created.
     */
    private void replicateTriggerIns(TriggerRepDto triggerRepDto, MonitorTriggerModel triggerModel) {
        LocalDateTime lastLastMonitorTime = triggerRepDto.getIns().getLastMonitorTime();
        MonitorTriggerInsModel newTriggerInsModel = new MonitorTriggerInsModel(triggerModel.getId(), triggerRepDto.getEocDto().getEocCompanyId(),
                triggerRepDto.getEocDto().getEocSiteId(), lastLastMonitorTime != null ? lastLastMonitorTime : triggerModel.getCreateTime());

        ruleTriggerOperatorFacadeService.saveTriggerIns(newTriggerInsModel);
    }

    /**
     * Undoes cache and schedule changes by hand: the snapshots are written back, the new
     * cross-level keys are removed, and the old schedule is recreated only if it had been running.
     */
    private void processRollback(MonitorRuleDto ruleDto, Map<String,JSONArray> cacheMap,
                                 String scheduleStatus, List<TriggerRepDto> triggerRepDtos) {
        // 手动回滚缓存数据与排程状态

        // 1.插入老缓存数据
        cacheMap.forEach((k, v) -> dupDataCacheFacadeService.cacheDupData(k, v));

        // 2.删除新插入缓存数据
        for (TriggerRepDto triggerRepDto : triggerRepDtos) {
            // The cross-level key is deleted for every pair, with or without an increment, even if
            // no cache was written for it; a failed delete is only logged.
            String cacheKey = getCacheKey(ruleDto.getRuleModel().getRuleId(), ruleDto.getRuleModel().getTenantId(),
                    ruleDto.getRuleModel().getProductName(), triggerRepDto.getEocDto());
            boolean isSuccess = dupDataCacheFacadeService.deleteCacheByKey(cacheKey);
            if(!isSuccess) {
                log.error("CrossLevelCreateService删除新增redis缓存异常，请查看！");
            }
        }

        // 3.恢复排程状态
        if ("Y".equals(scheduleStatus)) {
            // 新增排程
            scheduleClient.createSchedule(Collections.singletonList(ruleDto), scheduleStatus);
        }
    }

    private String getCacheKey(String ruleId, String tenantId, String productName, EocDto eocDto) {
        // Builds a rule model holding only the rule id, tenant id and product name, which is
        // enough to build the key.
        return MonitorHelper.buildCrossLevelRedisKey(new MonitorRuleModel(ruleId, tenantId, productName), eocDto);
    }

    /**
     * Deletes the old rule's table data for the old EOC, then clears dedup data only for pairs
     * that carry an increment.
     */
    protected void removeRule(MonitorRuleDto ruleDto, EocDto eocDto, List<TriggerRepDto> triggerRepDtos) {
        // 删除侦测规则相关表数据
        ruleTriggerOperatorFacadeService.deleteRule(ruleDto, eocDto);

        // 清理具有增量的去重缓存数据
        for (TriggerRepDto triggerRepDto : triggerRepDtos) {
            if(null!=triggerRepDto.getIns()) {
                dupDataCacheFacadeService.cleanDeduplicateData(ruleDto.getRuleModel(), triggerRepDto);
            }
        }
    }

    /**
     * Loads the rule for the old EOC and throws BusinessException if the rule model is missing or
     * has a blank monitor rule, if the category is "cdmeREPORT", or if there is no trigger. The
     * ruleDto returned by the query is itself used without a null check.
     */
    private MonitorRuleDto getRelativeRuleInfo(CrossLevelDto crossLevelDto) {
        // 查询侦测规则
        MonitorRuleDto ruleDto = ruleTriggerOperatorFacadeService.queryRuleDetailByRuleId(crossLevelDto.getRuleId(),
                crossLevelDto.getTenantId(), crossLevelDto.getEocMap());
        MonitorRuleModel ruleModel = ruleDto.getRuleModel();
        if (null == ruleModel || StringUtil.isBlank(ruleModel.getMonitorRule())) {
            throw new BusinessException(ErrorCodeEnum.RULE_NOT_EXISTS);
        }
        if("cdmeREPORT".equals(ruleModel.getCategory())) {
            throw new BusinessException(ErrorCodeEnum.CROSS_LEVEL_UNSUPPORTED_REPORT);
        }
        if (null==ruleDto.getTriggerModel()) {
            throw new BusinessException(ErrorCodeEnum.TRIGGER_NOT_EXISTS);
        }

        return ruleDto;
    }

    // 优先判断关闭排程再处理更新
    private ResultDto<String> disableIfSrcScheduleEnable(MonitorRuleDto ruleDto) {
        // Queries the current schedule status with the token from the current service context.
        ResultDto<String> statusResult = scheduleClient.getScheduleStatus(ruleDto.getRuleModel().getTriggerId(),
                ruleDto.getRuleModel().getTenantId(), DWServiceContext.getContext().getToken());
        if(MonitorHelper.isResultFail(statusResult)) {
            return statusResult;
        }

        // Only "Y" leads to a stop; any other status value passes through untouched.
        if("Y".equals(statusResult.getData())) {
            ResultDto scheduleResult = scheduleClient.stopSchedule(ruleDto.getTriggerId(), ruleDto.getTenantId());
            if (MonitorHelper.isResultFail(scheduleResult)) {
                return scheduleResult;
            }
        }
        // The data returned is the status from before any stop, so later steps can create the new
        // schedules with it and restore the old one on rollback.
        return ResultHelper.generateResult(true, "", statusResult.getData());
    }

}
