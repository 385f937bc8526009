/*
 * Handles the DISABLED change type by setting the stored CDC rule's valid flag to DISABLED and
 * passing it to modifyCdcRule, so the rule row is kept rather than deleted. Lookup and update
 * share one dw-transactionManager transaction.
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
 * @Desc 停用
 */
@Slf4j
@Service("cdmeDISABLED")
public class DisableService implements ISyncFacadeService {

    private final IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService;

    public DisableService(IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService) {
        this.ruleTriggerOperatorFacadeService = ruleTriggerOperatorFacadeService;
    }

    @Override
    @Transactional("dw-transactionManager")
    public ResultDto syncMonitorRuleHandler(SyncRuleParamDto ruleDto) {
        log.info("停用CDC侦测规则入参:{}", ruleDto);
        // The enable flag is ignored, so disabling a rule that is already disabled simply writes
        // DISABLED again.
        MonitorCdcRuleDto monitorRuleDto = ruleTriggerOperatorFacadeService.queryRuleDetailByRuleIdIgnoreIsEnable(ruleDto.getRuleId(),
                ruleDto.getTenantId(), ruleDto.getEocMap());
        ResultDto validResult = validRuleExists(monitorRuleDto);
        // Unlike delete and modify, this returns the validRuleExists failure itself, which carries
        // RULE_NOT_EXISTS.
        if (MonitorHelper.isResultFail(validResult)) {
            return validResult;
        }
        // The model from the lookup is changed in place and passed on, so every other field keeps
        // the value that was loaded.
        monitorRuleDto.getRuleModel().setValid("DISABLED");
        ruleTriggerOperatorFacadeService.modifyCdcRule(monitorRuleDto);
        log.info("停用CDC侦测规则成功");
        return ResultHelper.generateResult(ResultEnum.RULE_SCHEDULE_SUCCESS);
    }
}
