/*
 * Repository contract for monitor rule models. It adds lookups, a page-size edit and a delete,
 * keyed mostly by rule id, tenant id and an EocDto.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleModel;

import java.util.List;

public interface IMonitorRuleService extends IRepositoryService<MonitorRuleModel> {
    boolean editPageSizeByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto, Integer pageSize);
    boolean deleteByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto);
    List<MonitorRuleModel> listByRuleIdAndTenantId(String ruleId, String tenantId);
    /**
     * This is the only lookup here keyed by a trigger id instead of an EocDto.
     */
    MonitorRuleModel getByRuleIdAndTenantIdAndTriggerId(String eocRuleId, String tenantId, String triggerId);
    MonitorRuleModel getByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto);
    List<MonitorRuleModel> listByTenantIdAndEoc(String tenantId, EocDto eocMap);
    List<MonitorRuleModel> listByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto);
    MonitorRuleModel getRuleByRuleIdAndTenantIdAndEocIgnoreIsEnable(String ruleId, String tenantId, EocDto eocDto);
}
