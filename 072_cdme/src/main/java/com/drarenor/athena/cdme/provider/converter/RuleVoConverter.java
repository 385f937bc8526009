/*
 * Copies a MonitorRuleModel's fields into a new MonitorOpsRuleVo one at a time, so the view object
 * carries the same rule, tenant, EOC, trigger, product, creation time, enable flag and page size.
 */
package com.drarenor.athena.cdme.provider.converter;

import com.drarenor.athena.cdme.pojo.vo.MonitorOpsRuleVo;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

public final class RuleVoConverter {

    /**
     * A null model fails with a NullPointerException on the first getter call.
     */
    public static MonitorOpsRuleVo convertModelToVo(MonitorRuleModel monitorRule) {
        MonitorOpsRuleVo vo = new MonitorOpsRuleVo();
        vo.setRuleId(monitorRule.getRuleId());
        vo.setTenantId(monitorRule.getTenantId());
        vo.setEocCompanyId(monitorRule.getEocCompanyId());
        vo.setEocSiteId(monitorRule.getEocSiteId());
        vo.setEocRegionId(monitorRule.getEocRegionId());
        vo.setTriggerId(monitorRule.getTriggerId());
        vo.setProductName(monitorRule.getProductName());
        vo.setCreateTime(monitorRule.getCreateTime());
        vo.setIsEnable(monitorRule.getIsEnable());
        vo.setPageSize(monitorRule.getPageSize());
        return vo;
    }
}
