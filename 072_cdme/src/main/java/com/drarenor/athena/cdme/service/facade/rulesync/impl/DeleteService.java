/*
 * Handles the DELETED change type. It finds the CDC rule for the tenant, rule id and EOC, fails
 * when none exists, and otherwise deletes it through deleteCdcRule inside one
 * dw-transactionManager transaction.
 */
package com.drarenor.athena.cdme.service.facade.rulesync.impl;

import com.drarenor.athena.cdme.core.enums.ResultEnum;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.ISyncFacadeService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Desc 删除
 */
@Slf4j
@Service("cdmeDELETED")
public class DeleteService implements ISyncFacadeService {

    private final IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService;

    public DeleteService(IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService) {
        this.ruleTriggerOperatorFacadeService = ruleTriggerOperatorFacadeService;
    }

    @Override
    @Transactional("dw-transactionManager")
    public ResultDto syncMonitorRuleHandler(SyncRuleParamDto ruleDto) {
        log.info("删除CDC侦测规则入参:{}", ruleDto);
        // Disabled rules are found too, so a rule stopped by DisableService can still be deleted.
        MonitorCdcRuleDto monitorRuleDto = ruleTriggerOperatorFacadeService.queryRuleDetailByRuleIdIgnoreIsEnable(ruleDto.getRuleId(),
                ruleDto.getTenantId(), ruleDto.getEocMap());
        // A missing rule returns a text failure rather than the RULE_NOT_EXISTS result from
        // validRuleExists.
        if (MonitorHelper.isResultFail(validRuleExists(monitorRuleDto))) {
            return ResultHelper.generateFailResult("参数没有对应的正在侦测的规则信息");
        }
        // The found rule is passed with the request's EOC map, not with an EOC read back from the
        // stored rule.
        ruleTriggerOperatorFacadeService.deleteCdcRule(monitorRuleDto, ruleDto.getEocMap());
        log.info("删除CDC侦测规则成功");
        return ResultHelper.generateResult(ResultEnum.RULE_SCHEDULE_SUCCESS);
    }
}
