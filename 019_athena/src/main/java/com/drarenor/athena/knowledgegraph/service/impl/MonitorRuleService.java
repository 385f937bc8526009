/*
 * Returns a tenant's monitor rule by handing the request config, together with the knowledge-graph
 * version of the config's "tenantId", to MonitorRuleManager.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.rule.MonitorRuleManager;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Monitor rules of a tenant, served at /restful/service/knowledgegraph/MonitorRule/...
 */
@Service
public class MonitorRuleService implements DWService {

    @Autowired
    MonitorRuleManager monitorRuleManager;

    @Autowired
    KgInnerService kgInnerService;

    /**
     * 租户的侦测规则：config 含 ruleId、tenantId、eocMap，模板与租户、品牌配置合并
     */
    public Object postQuery(Map<String, Object> config) throws Exception {
        // config must hold "tenantId" as a String, otherwise the cast throws.
        return monitorRuleManager.getMonitorRule(config, kgInnerService.getTenantVersion((String) config.get("tenantId")));
    }
}
