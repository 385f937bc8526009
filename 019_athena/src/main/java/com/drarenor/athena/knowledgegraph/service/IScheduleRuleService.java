/*
 * Declares schedule rule queries: a paged query from a cypher parameter map and tenant, a tenant
 * list, and one rule by rule code, tenant and eoc; page is a primitive int and cannot be null.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;

import java.util.Map;

public interface IScheduleRuleService extends DWService {
    Object getQuery(Map<String, Object> cypherParas, int page, String tenantCode) throws Exception;
    Object getList(String tenantCode) throws Exception;
    Object get(String ruleCode, String tenantCode, String eoc) throws Exception;
}
