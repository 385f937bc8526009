/*
 * Fetches a rule definition from ThemeMap for a tenant, EOC and rule id, stamps it with the EOC
 * and an enable flag, then stores its trigger and the rule. Subclasses supply the facade and the
 * ThemeMap client through the constructor and call saveRule. The two repository services are
 * field-injected.
 */
package com.drarenor.athena.cdme.service.facade.rulesync;

import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;
import com.drarenor.athena.cdme.service.client.IThemeMapClient;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorTriggerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 创建侦测规则: 从 ThemeMap 取规则, 以给定的运营单元保存规则与其触发器
 */
public abstract class AbstractCreateRuleService {

    /**
     * Built from getClass, so log lines carry the concrete subclass name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected final IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService;

    protected final IThemeMapClient themeMapClient;

    @Autowired
    private IMonitorRuleService ruleService;

    @Autowired
    private IMonitorTriggerService triggerService;

    protected AbstractCreateRuleService(IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService, IThemeMapClient themeMapClient) {
        this.ruleTriggerOperatorFacadeService = ruleTriggerOperatorFacadeService;
        this.themeMapClient = themeMapClient;
    }

    /**
     * scheduleStatus 为 Y 时规则启用
     */
    protected ResultDto<MonitorRuleDto> saveRule(String tenantId, EocDto eocDto, String ruleId, String scheduleStatus) {
        MonitorRuleDto ruleDto = themeMapClient.getRuleInfo(tenantId, eocDto, ruleId);
        MonitorRuleModel ruleModel = ruleDto.getRuleModel();
        // Blank EOC values become null, which matches the IS NULL lookups that MonitorRuleService
        // uses for blank EOC parts.
        ruleModel.setEocCompanyId(StringUtil.emptyToNull(eocDto.getEocCompanyId()));
        ruleModel.setEocSiteId(StringUtil.emptyToNull(eocDto.getEocSiteId()));
        ruleModel.setEocRegionId(StringUtil.emptyToNull(eocDto.getEocRegionId()));
        // Only the exact string Y enables the rule; null, lower case or any other value gives N.
        ruleModel.setIsEnable("Y".equals(scheduleStatus) ? "Y" : "N");
        MonitorTriggerModel triggerModel = ruleDto.getTriggerModel();
        // The trigger is saved first, and only when it has a non-blank id, so the rule can carry
        // that id. A failed trigger insert returns before the rule is written.
        if (triggerModel != null && StringUtil.isNotBlank(triggerModel.getId())) {
            if (!triggerService.save(triggerModel)) {
                return ResultHelper.generateFailResult("保存侦测触发器失败");
            }
            ruleModel.setTriggerId(triggerModel.getId());
        }
        if (!ruleService.save(ruleModel)) {
            return ResultHelper.generateFailResult("保存侦测规则失败");
        }
        log.info("保存侦测规则成功, ruleId={}, tenantId={}, eoc={}", ruleId, tenantId, eocDto);
        // The success result holds the ThemeMap DTO, whose rule model was changed in place above.
        return ResultHelper.generateSuccessResult(ruleDto);
    }
}
