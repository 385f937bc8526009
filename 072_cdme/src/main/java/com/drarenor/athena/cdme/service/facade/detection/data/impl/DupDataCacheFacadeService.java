/*
 * Keeps deduplication data for a monitor rule in two stores: a cache reached through ICacheService
 * and a DB record reached through IMonitorDupService. syncProcess rebuilds the cached list, writes
 * it, then inserts or updates the matching row inside a transaction. If any step fails, it
 * restores the cache value it read earlier, marks the transaction for rollback, disables the rule
 * and throws. The two cleanDeduplicateData overloads delete the row and then cache keys built from
 * tenant, rule and eoc. The remaining methods write, read or delete cache entries directly, and
 * saveDupData also inserts a DB record.
 */
package com.drarenor.athena.cdme.service.facade.detection.data.impl;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.exception.RepositoryException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;
import com.drarenor.athena.cdme.pojo.dto.TriggerRepDto;
import com.drarenor.athena.cdme.repository.model.MonitorDupModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;
import com.drarenor.athena.cdme.service.facade.detection.data.IDupDataCacheFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.ISyncFacadeService;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorDupService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("cdmeDupDataCacheFacadeService")
public class DupDataCacheFacadeService implements IDupDataCacheFacadeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DupDataCacheFacadeService.class);

    private final ICacheService redisService;

    private final IMonitorDupService dupService;

    /**
     * Injected under the cdmeDISABLED qualifier and used only to disable the rule after a failed
     * sync.
     */
    private final ISyncFacadeService disabledService;

    public DupDataCacheFacadeService(ICacheService redisService, IMonitorDupService dupService,
                                     @Qualifier("cdmeDISABLED") ISyncFacadeService disabledService) {
        this.redisService = redisService;
        this.dupService = dupService;
        this.disabledService = disabledService;
    }

    @Override
    @Transactional("dw-transactionManager")
    public void syncProcess(MonitorRuleModel ruleModel, EocDto eocDto, JSONArray changeData,
                            JSONArray dupdata, String redisKey, boolean isAppend) {
        // oldCache and the flag sit outside the try so the catch block can restore the value read
        // before any write. The flag stays false if the read itself failed, and then no restore is
        // attempted.
        JSONArray oldCache = null;
        boolean readOldCacheSuccess = false;
        try {
            JSONArray newCache = new JSONArray();
            // 1.调用更新缓存的方法
            oldCache = (JSONArray) this.redisService.get(redisKey);
            readOldCacheSuccess = true;
            // Example: with isAppend, oldCache [a,b] and changeData [c] store [a,b,c]. Without
            // isAppend, dupdata [x] and changeData [c] store [x,c], and oldCache is dropped.
            if (isAppend) {
                if (CollectionUtil.isNotEmpty(oldCache)) {
                    // redis历史数据加入
                    newCache.addAll(oldCache);
                }
            } else {
                if (CollectionUtil.isNotEmpty(dupdata)) {
                    newCache.addAll(dupdata);
                }
            }

            // 全量缓存数据 = oldCache(追加模式) 或 dupData(非追加模式) + changeData(预警命中数据)
            if (changeData != null) {
                newCache.addAll(changeData);
            }
            this.redisService.set(redisKey, newCache);
            LOGGER.info("..... 更新redis：redis-value：{}  by key:{}", newCache, redisKey);
            // The DB record is built from the same JSON string just written to the cache, so both
            // stores hold the same list.
            MonitorDupModel dupModel = new MonitorDupModel(ruleModel, eocDto, newCache.toJSONString());
            MonitorDupModel monitorDup = this.dupService.getByRuleIdAndTenantIdAndProdAndEocmap(ruleModel.getRuleId(),
                    ruleModel.getTenantId(), ruleModel.getProductName(), eocDto);

            boolean cacheFlag;
            // If no row exists for this rule, tenant, product and eoc, a new one is inserted.
            // Otherwise the found id is copied so that edit updates that row instead of adding a
            // second one.
            if (monitorDup == null) {
                cacheFlag = this.dupService.save(dupModel);
            } else {
                dupModel.setId(monitorDup.getId());
                cacheFlag = this.dupService.edit(dupModel);
            }

            // A false result from save or edit becomes an exception, so it follows the same
            // restore-and-rollback path as a thrown error.
            if(!cacheFlag) {
                throw new RepositoryException(ErrorCodeEnum.SAVE_DUP_FAIL);
            }
        } catch (Exception e){
            LOGGER.error("同步更新Redis/DB数据异常",e);
            try {
                if (readOldCacheSuccess) {
                    this.redisService.set(redisKey, oldCache);
                }
                // 手动标记事务回滚
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            } catch (Exception e1){
                LOGGER.error("同步还原Redis/DB数据异常",e1);
            }
            // This runs even when the restore failed. If disabling the rule fails,
            // processIfSyncFail throws BusinessException, and the RepositoryException below is
            // never reached.
            processIfSyncFail(ruleModel, eocDto, changeData, redisKey, oldCache);
            throw new RepositoryException(ErrorCodeEnum.SAVE_DUP_FAIL);
        }
    }

    @Override
    @Transactional("dw-transactionManager")
    public ResultDto<Void> cleanDeduplicateData(MonitorRuleModel ruleModel, EocDto eocDto) {
        // The DB rows are deleted first, so a later cache failure throws after that delete, still
        // inside the same transaction.
        this.dupService.deleteByRuleIdAndTenantIdAndEocmap(ruleModel.getRuleId(), ruleModel.getTenantId(), eocDto);
        StringBuilder patternKey = new StringBuilder("monitor").append(":").append(ruleModel.getTenantId()).append(":")
                .append(ruleModel.getRuleId());
        if (StringUtil.isNotBlank(eocDto.getEocCompanyId())) {
            patternKey.append(":").append(eocDto.getEocCompanyId());
        }
        if (StringUtil.isNotBlank(eocDto.getEocSiteId())) {
            patternKey.append(":").append(eocDto.getEocSiteId());
        }
        // Example: tenant t1, rule r1, company c1 and a blank site give the pattern
        // monitor:t1:r1:c1:*.
        Set<String> keys = this.redisService.keys(patternKey.append(":*").toString());
        // 避免redis的keys *误操作多租户，此处只删除该规则下的缓存
        boolean isSuccess = true;
        // No matching keys counts as success. Only a false result from delete raises
        // CLEAN_DUP_FAIL.
        if (CollectionUtil.isNotEmpty(keys)) {
            isSuccess = this.redisService.delete(keys);
        }
        if (!isSuccess) {
            throw new RepositoryException(ErrorCodeEnum.CLEAN_DUP_FAIL);
        }
        return ResultHelper.generateSuccessResult(null);
    }


    @Override
    @Transactional("dw-transactionManager")
    public ResultDto<Void> cleanDeduplicateData(MonitorRuleModel ruleModel, TriggerRepDto triggerRepDto) {
        MonitorTriggerInsModel triggerIns = triggerRepDto.getIns();
        // Only company and site from the trigger instance are used, and the third EocDto argument
        // is null.
        EocDto eocDto = new EocDto(triggerIns.getEocCompanyId(), triggerIns.getEocSiteId(), null);
        // 删除mysql实例
        this.dupService.deleteByRuleIdAndTenantIdAndEocmap(ruleModel.getRuleId(), ruleModel.getTenantId(), eocDto);

        // 删除该规则下公司站点的缓存value
        String redisKey = new StringBuilder("monitor").append(":").append(ruleModel.getTenantId()).append(":")
                .append(ruleModel.getRuleId()).append(":").append(StringUtil.nullToEmpty(triggerRepDto.getIns().getEocCompanyId())).append(":")
                .append(StringUtil.nullToEmpty(triggerRepDto.getIns().getEocSiteId())).append(":").append(ruleModel.getProductName()).toString();
        // The key has no wildcard, so keys can match only this one key. A null company or site
        // becomes an empty segment, e.g. monitor:t1:r1:c1::P for a null site and product P.
        Set<String> keys = this.redisService.keys(redisKey);
        boolean isSuccess = true;
        if (CollectionUtil.isNotEmpty(keys)) {
            isSuccess = redisService.delete(keys);
        }
        if (!isSuccess) {
            throw new RepositoryException(ErrorCodeEnum.CLEAN_DUP_FAIL);
        }
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public boolean deleteCacheByKey(String cacheKey) {
        Set<String> keys = this.redisService.keys(cacheKey);
        if(CollectionUtil.isNotEmpty(keys)){
            return this.redisService.delete(keys);
        }
        return true;
    }

    @Override
    public ResultDto<Void> saveDupData(MonitorRuleModel ruleModel, EocDto eocDto, String cacheKey, JSONArray data) {
        this.redisService.set(cacheKey,data);
        MonitorDupModel dupModel = new MonitorDupModel(ruleModel, eocDto.getEocCompanyId(), eocDto.getEocSiteId(), data.toJSONString());
        this.dupService.save(dupModel);
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public ResultDto<Void> cacheDupData(String cacheKey, JSONArray data) {
        this.redisService.set(cacheKey,data);
        return ResultHelper.generateSuccessResult(null);
    }

    @Override
    public JSONArray getDupData(String cacheKey) {
        return (JSONArray) this.redisService.get(cacheKey);
    }

    /**
     * Logs the failed sync inputs, then disables the rule. It sets the tenant id as routerKey on
     * the current request header and hands a SyncRuleParamDto with change type cdmeDISABLED to
     * disabledService. A failed result raises DISABLED_RULE_FAIL.
     */
    private void processIfSyncFail(MonitorRuleModel ruleModel, EocDto eocDto, JSONArray changeData, String redisKey, JSONArray oldCache){
        LOGGER.error("！！！ [同步缓存与DB数据失败],redisKey:[{}], changeData:{} ",redisKey, changeData);
        LOGGER.error("！！！ [同步缓存与DB数据失败],ruleModel:[{}] eocDto:{} ",ruleModel, JsonUtil.getJsonString(eocDto));
        LOGGER.error("！！！ [同步缓存与DB数据失败],oldCache:[{}] ",oldCache);
        // 停用规则
        LOGGER.info("同步侦测规则入参:ruleId:{},tenantId:{},changeType:{}", ruleModel.getRuleId(), ruleModel.getTenantId(), "cdmeDISABLED");
        DWServiceContext.getContext().getRequestHeader().put("routerKey", ruleModel.getTenantId());
        SyncRuleParamDto ruleDto = new SyncRuleParamDto(ruleModel.getTenantId(), ruleModel.getRuleId(), "cdmeDISABLED", eocDto, null, null);
        ResultDto synMonitorRuleResult = this.disabledService.syncMonitorRuleHandler(ruleDto);
        if (MonitorHelper.isResultFail(synMonitorRuleResult)) {
            LOGGER.error("停用侦测规则:ruleId:{},tenantId:{},changeType:{}失败！", ruleModel.getRuleId(), ruleModel.getTenantId(), "cdmeDISABLED");
            throw new BusinessException(ErrorCodeEnum.DISABLED_RULE_FAIL);
        }
    }
}
