/*
 * Entry point for rule-sync calls. Each request is converted to its internal DTO and passed either
 * to the sync proxy, which dispatches by change type, or to the cross-level facade. The resulting
 * ResultDto is reduced to the text SUCCESS or to the failure message.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.request.SyncCrossLevelRuleRequest;
import com.drarenor.athena.cdme.pojo.request.SyncRuleRequest;
import com.drarenor.athena.cdme.provider.converter.SyncRuleParamDtoConverter;
import com.drarenor.athena.cdme.service.facade.rulesync.ICrossLevelCreateFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.RuleSyncFacadeProxy;

import org.springframework.stereotype.Service;

/**
 * 规则同步 (按变更类型) 与跨层级同步; 成功为 SUCCESS, 失败为失败信息
 */
@Service("cdmeRuleSyncService")
public class RuleSyncService implements IRuleSyncService {

    private final RuleSyncFacadeProxy ruleSyncFacadeProxy;

    private final ICrossLevelCreateFacadeService crossLevelCreateFacadeService;

    public RuleSyncService(RuleSyncFacadeProxy ruleSyncFacadeProxy, ICrossLevelCreateFacadeService crossLevelCreateFacadeService) {
        this.ruleSyncFacadeProxy = ruleSyncFacadeProxy;
        this.crossLevelCreateFacadeService = crossLevelCreateFacadeService;
    }

    @Override
    public String postMonitorRule(SyncRuleRequest syncRuleRequest) {
        // The caller gets only text, never the result data, so anything the proxy puts in the
        // result's data is dropped here.
        return toMessage(ruleSyncFacadeProxy.syncMonitorRuleHandler(SyncRuleParamDtoConverter.convertSyncRuleParamDtoByRequest(syncRuleRequest)));
    }

    @Override
    public String postCrossLevelRule(SyncCrossLevelRuleRequest request) {
        // Cross-level requests are converted separately, since they name the original unit and a
        // list of new units.
        return toMessage(crossLevelCreateFacadeService.syncCrossLevelRule(SyncRuleParamDtoConverter.convertCrossLevelDtoByRequest(request)));
    }

    private static String toMessage(ResultDto result) {
        // MonitorHelper.isResultFail decides what counts as failure; a failed result with a null
        // message returns null rather than SUCCESS.
        return MonitorHelper.isResultFail(result) ? result.getMessage() : "SUCCESS";
    }
}
