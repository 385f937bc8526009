/*
 * Handles the CREATED change type. It refuses when a CDC rule already exists for the tenant, rule
 * id and EOC; otherwise it fetches the rule from ThemeMap and hands it to saveCdcRule. Lookup and
 * save run in one transaction on dw-transactionManager.
 */
package com.drarenor.athena.cdme.service.facade.rulesync.impl;

import com.drarenor.athena.cdme.core.enums.ResultEnum;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;
import com.drarenor.athena.cdme.service.client.IThemeMapClient;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.ISyncFacadeService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Desc 新增: 从 ThemeMap 取规则存为 CDC 侦测规则
 */
@Slf4j
@Service("cdmeCREATED")
public class CreateService implements ISyncFacadeService {

    private final IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService;

    private final IThemeMapClient themeMapClient;

    public CreateService(IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService, IThemeMapClient themeMapClient) {
        this.ruleTriggerOperatorFacadeService = ruleTriggerOperatorFacadeService;
        this.themeMapClient = themeMapClient;
    }

    @Override
    @Transactional("dw-transactionManager")
    public ResultDto syncMonitorRuleHandler(SyncRuleParamDto ruleDto) {
        log.info("新增CDC侦测规则入参:{}", ruleDto);
        // The lookup ignores the enable flag, so a disabled rule still counts as existing and
        // blocks a new one.
        MonitorCdcRuleDto existRule = ruleTriggerOperatorFacadeService.queryRuleDetailByRuleIdIgnoreIsEnable(ruleDto.getRuleId(),
                ruleDto.getTenantId(), ruleDto.getEocMap());
        // Double negative: the create goes ahead only when validRuleExists fails, meaning no rule
        // was found.
        if (!MonitorHelper.isResultFail(validRuleExists(existRule))) {
            return ResultHelper.generateFailResult("参数对应的侦测规则信息已存在");
        }
        // The request's tenant, EOC map and rule id are used both to fetch the rule from ThemeMap
        // and to place the saved rule.
        ruleTriggerOperatorFacadeService.saveCdcRule(themeMapClient.getRuleInfo(ruleDto.getTenantId(), ruleDto.getEocMap(), ruleDto.getRuleId()),
                ruleDto.getEocMap());
        log.info("新增CDC侦测规则成功");
        return ResultHelper.generateResult(ResultEnum.RULE_SCHEDULE_SUCCESS);
    }
}
