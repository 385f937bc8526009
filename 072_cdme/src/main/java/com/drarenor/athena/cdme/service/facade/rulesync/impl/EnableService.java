/*
 * Re-enables a CDC detection rule and is registered under the bean name "cdmeENABLED". It loads
 * the rule with a lookup that ignores the enable flag, checks that the rule exists, sets valid to
 * "ENABLED" and saves it in one transaction.
 */
package com.drarenor.athena.cdme.service.facade.rulesync.impl;

import com.drarenor.athena.cdme.core.enums.ResultEnum;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;
import com.drarenor.athena.cdme.service.client.IScheduleClient;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.ISyncFacadeService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Desc 启用
 */
@Slf4j
@Deprecated
@Service("cdmeENABLED")
public class EnableService implements ISyncFacadeService {

    private final IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService;

    public EnableService(IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService,
                         IScheduleClient scheduleClient) {
        this.ruleTriggerOperatorFacadeService = ruleTriggerOperatorFacadeService;
    }

    /**
     * Returns the validation result unchanged when the rule does not exist, before any write;
     * otherwise it returns a success result.
     */
    @Override
    @Transactional("dw-transactionManager")
    public ResultDto syncMonitorRuleHandler(SyncRuleParamDto ruleDto) {

        log.info("重启CDC侦测规则入参:{}", ruleDto);
        // 查询规则
        MonitorCdcRuleDto monitorRuleDto = ruleTriggerOperatorFacadeService.queryRuleDetailByRuleIdIgnoreIsEnable(ruleDto.getRuleId(),
                ruleDto.getTenantId(), ruleDto.getEocMap());

        // 校验规则是否存在
        ResultDto validResult = validRuleExists(monitorRuleDto);
        if (MonitorHelper.isResultFail(validResult)){
            return validResult;
        }
        // 更新规则为启用状态
        monitorRuleDto.getRuleModel().setValid("ENABLED");
        ruleTriggerOperatorFacadeService.modifyCdcRule(monitorRuleDto);
        log.info("启用CDC侦测规则成功");
        // 返回成功
        return ResultHelper.generateResult(ResultEnum.RULE_SCHEDULE_SUCCESS);
    }
}
