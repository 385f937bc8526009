/*
 * Removes the detection rules of an expired application for one tenant. ThemeMap is asked for the
 * rule ids tied to the app code and event type. For each id, every stored rule row and every CDC
 * rule row of that tenant is deleted, using the EOC read from that row. All deletes run in one
 * dw-transactionManager transaction, so a runtime exception undoes every earlier delete made in
 * the call.
 */
package com.drarenor.athena.cdme.service.facade.rulesync.impl;

import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ExpireRuleDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorCdcRuleDto;
import com.drarenor.athena.cdme.pojo.dto.MonitorRuleDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;
import com.drarenor.athena.cdme.service.client.IThemeMapClient;
import com.drarenor.athena.cdme.service.client.request.ExpireRuleReq;
import com.drarenor.athena.cdme.service.client.response.ExpireRuleRes;
import com.drarenor.athena.cdme.service.facade.ops.IRuleTriggerOperatorFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.IExpireRuleFacadeService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleCdcService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 应用到期: 删除租户中该应用的侦测规则 (ThemeMap 给出规则 id), 含 CDC 规则与其缓存
 */
@Service("cdmeExpireRuleFacadeService")
public class ExpireRuleFacadeService implements IExpireRuleFacadeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExpireRuleFacadeService.class);

    private final IThemeMapClient themeMapClient;

    private final IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService;

    private final IMonitorRuleCdcService ruleCdcService;

    public ExpireRuleFacadeService(IThemeMapClient themeMapClient, IRuleTriggerOperatorFacadeService ruleTriggerOperatorFacadeService,
                                   IMonitorRuleCdcService ruleCdcService) {
        this.themeMapClient = themeMapClient;
        this.ruleTriggerOperatorFacadeService = ruleTriggerOperatorFacadeService;
        this.ruleCdcService = ruleCdcService;
    }

    @Override
    @Transactional("dw-transactionManager")
    public void processedExpireRule(ExpireRuleDto expireRuleDto) {
        String tenantId = expireRuleDto.getTenantId();
        ExpireRuleRes expireRule = themeMapClient.getExpireRule(
                new ExpireRuleReq(tenantId, expireRuleDto.getAppCode(), expireRuleDto.getEventType()));
        // A missing response or a missing id list ends the call quietly, with nothing deleted.
        if (expireRule == null || expireRule.getRuleIds() == null) {
            return;
        }
        for (String ruleId : expireRule.getRuleIds()) {
            // This query matches every EOC and both enable states, so each EOC copy of the rule is
            // removed with its own company, site and region.
            for (MonitorRuleModel rule : ruleTriggerOperatorFacadeService.queryRuleByRuleIdAndTenantId(ruleId, tenantId)) {
                // Only the rule model is set; the other two DTO parts stay null.
                ruleTriggerOperatorFacadeService.deleteRule(new MonitorRuleDto(rule, null, null),
                        new EocDto(rule.getEocCompanyId(), rule.getEocSiteId(), rule.getEocRegionId()));
            }
            for (MonitorRuleCdcModel cdcRule : ruleCdcService.listByRuleIdAndTenantId(ruleId, tenantId)) {
                // CDC rows are listed separately, and their EOC is built from company and site
                // only, with region left null.
                ruleTriggerOperatorFacadeService.deleteCdcRule(new MonitorCdcRuleDto(cdcRule),
                        new EocDto(cdcRule.getEocCompanyId(), cdcRule.getEocSiteId(), null));
            }
            // Logged for each rule id, even when no row matched it.
            LOGGER.info("删除过期应用的侦测规则, tenantId={}, ruleId={}", tenantId, ruleId);
        }
    }
}
