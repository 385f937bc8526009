/*
 * Routes a rule-sync request to the ISyncFacadeService bean named cdme plus the request's change
 * type.
 */
package com.drarenor.athena.cdme.service.facade.rulesync;

import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 按同步消息的变更类型 (ENABLED, DISABLED...; 处理 bean 名为 cdme 加变更类型) 选择规则同步逻辑
 */
@Component("cdmeRuleSyncFacadeProxy")
public class RuleSyncFacadeProxy {

    /**
     * Spring fills this with every ISyncFacadeService bean, keyed by bean name.
     */
    private final Map<String, ISyncFacadeService> syncServices;

    public RuleSyncFacadeProxy(Map<String, ISyncFacadeService> syncServices) {
        this.syncServices = syncServices;
    }

    public ResultDto syncMonitorRuleHandler(SyncRuleParamDto ruleDto) {
        // Change type CREATED looks up cdmeCREATED, the CreateService bean. A null type becomes
        // cdmenull, finds nothing and fails with RULE_SCHEDULE_SYNC_FAILED.
        ISyncFacadeService service = syncServices.get("cdme" + ruleDto.getChangeType());
        if (service == null) {
            return ResultHelper.generateFailResult(ErrorCodeEnum.RULE_SCHEDULE_SYNC_FAILED);
        }
        return service.syncMonitorRuleHandler(ruleDto);
    }
}
