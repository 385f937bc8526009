/*
 * Declares monitor rule lookups. These include a paged cypher-parameter query and a tenant list
 * (both deprecated), single-rule reads, site info for an EocMapAndProductDTO, tenant-wide listings
 * and group initialisation from InitMonitorRuleGroup items.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.po.InitMonitorRuleGroup;
import com.drarenor.athena.knowledgegraph.service.model.EocMapAndProductDTO;

import java.util.List;
import java.util.Map;

public interface IMonitorRuleService extends DWService {
    @Deprecated
    @AllowAnonymous
    Object getQuery(Map<String, Object> cypherParas, int page, String tenantCode) throws Exception;

    @Deprecated
    @AllowAnonymous
    Object getList(String tenantCode) throws Exception;

    /**
     * The three-argument get takes ruleCode first, while the two-argument get below takes
     * tenantCode first; all are Strings, so swapped arguments still compile.
     */
    @AllowAnonymous
    Object get(String ruleCode, String tenantCode, String eoc) throws Exception;
    @AllowAnonymous
    Object get(String tenantCode, String ruleCode) throws Exception;
    Object postQuery(Map<String, Object> cypherParas) throws Exception;
    /**
     * Returns raw Map elements, so each entry's keys and value types are unchecked at compile
     * time.
     */
    List<Map> postOmSiteInfo(EocMapAndProductDTO eocMapAndProductDTO) throws Exception;
    @AllowAnonymous
    Object getDataMapMonitorConfig(String tenantCode) throws Exception;
    // 查询租户最行监控查询
    Object getTenantMonitor() throws Exception;
    Object getAllTenantMonitorRule() throws Exception;

    Object postInitMonitorRuleGroup(List<InitMonitorRuleGroup> monitorRuleList) throws Exception;
    Object getTenantMonitorRuleByApp(String appCode) throws Exception;
}
