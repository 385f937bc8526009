/*
 * Looks up one synced rule by id, tenant and camelCase unit map. It returns the parsed trigger
 * params, the rule summary and the enabled flag in a SyncRuleInfoVo, or null, null, false when no
 * rule model is found.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.request.RuleKeyRequest;
import com.drarenor.athena.cdme.pojo.vo.SyncRuleInfoVo;
import com.drarenor.athena.cdme.provider.converter.EocDtoConverter;
import com.drarenor.athena.cdme.provider.converter.RuleVoConverter;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;

import org.springframework.stereotype.Service;

/**
 * 查询同步到侦测引擎的规则: 排程规则、规则信息与是否启用
 */
@Service("cdmeRuleOpsService")
public class RuleOpsService implements IRuleOpsService {

    private final IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService;

    public RuleOpsService(IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService) {
        this.ruleTriggerOperatorFacadeService = ruleTriggerOperatorFacadeService;
    }

    @Override
    public SyncRuleInfoVo getMonitorRule(RuleKeyRequest request) {
        // The facade result is used without a null check, so the facade must return a DTO even
        // when the rule is absent; absence shows up as a null rule model.
        MonitorRuleDto ruleDto = ruleTriggerOperatorFacadeService.queryRuleDetailByRuleId(request.getRuleId(), request.getTenantId(),
                EocDtoConverter.convertEocDtoByCamelCaseMap(request.getEocMap()));
        if (ruleDto.getRuleModel() == null) {
            return new SyncRuleInfoVo(null, null, false);
        }
        // A rule with no trigger, or a trigger with no param text, gives null params instead of a
        // parse.
        String triggerParam = ruleDto.getTriggerModel() == null ? null : ruleDto.getTriggerModel().getTriggerParam();
        // Only the exact text "Y" counts as enabled; "y", "N" and null all give false.
        return new SyncRuleInfoVo(triggerParam == null ? null : JsonUtil.parse(triggerParam),
                RuleVoConverter.convertModelToVo(ruleDto.getRuleModel()), "Y".equals(ruleDto.getRuleModel().getIsEnable()));
    }
}
