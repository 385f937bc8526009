/*
 * Base class for handlers of one monitor-rule category. Each subclass names its category through
 * monitorRuleCategory. Callers use support to find the matching handler, then call execute with
 * the rule DTO, product config, template and tenant config. execute may throw DWBusinessException.
 */
package com.drarenor.athena.knowledgegraph.rule;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.monitorRule.MonitorRuleProductConfig;
import com.drarenor.athena.domain.monitorRule.MonitorRuleTenantConfig;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleCategoryEnum;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleDTO;
import com.drarenor.athena.knowledgegraph.rule.model.MonitorRuleTemplateDO;

public abstract class AbstractMonitorRuleCategoryService {

    public abstract MonitorRuleCategoryEnum monitorRuleCategory();

    public boolean support(MonitorRuleCategoryEnum category){
        // Enum constants are singletons, so == is an identity match. A null category gives false
        // unless monitorRuleCategory also returns null.
        return monitorRuleCategory() == category;
    }

    public abstract void execute(MonitorRuleDTO ruleDTO, MonitorRuleProductConfig productConfig, MonitorRuleTemplateDO templateDO,
                                 MonitorRuleTenantConfig tenantConfig) throws DWBusinessException;
}
