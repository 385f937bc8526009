/*
 * Lists the current tenant's detection rules as summaries. The tenant id comes from the service
 * context profile, the rules are fetched with an empty operating unit, and each rule is copied
 * into a RuleInfoVO.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.vo.RuleInfoVO;
import com.drarenor.athena.cdme.service.srp.db.IMonitorRuleService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 当前租户的全部侦测规则
 */
@Service("cdmeRuleInfoService")
public class RuleInfoService implements IRuleInfoService {

    private final IMonitorRuleService ruleService;

    public RuleInfoService(IMonitorRuleService ruleService) {
        this.ruleService = ruleService;
    }

    @Override
    public List<RuleInfoVO> queryAll() {
        // String.valueOf turns a missing tenantId into the text "null" rather than null, and that
        // text is what the query receives.
        String tenantId = String.valueOf(DWServiceContext.getContext().getProfile().get("tenantId"));
        // An empty EocDto is passed as the unit filter, and the summaries keep the order the rule
        // service returns.
        return ruleService.listByTenantIdAndEoc(tenantId, new EocDto()).stream().map(rule -> {
            RuleInfoVO vo = new RuleInfoVO();
            vo.setRuleId(rule.getRuleId());
            vo.setTenantId(rule.getTenantId());
            vo.setEocCompanyId(rule.getEocCompanyId());
            vo.setEocSiteId(rule.getEocSiteId());
            vo.setProductName(rule.getProductName());
            vo.setCategory(rule.getCategory());
            return vo;
        }).collect(Collectors.toList());
    }
}
