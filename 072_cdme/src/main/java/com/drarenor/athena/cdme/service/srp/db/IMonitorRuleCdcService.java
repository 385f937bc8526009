/*
 * Repository contract for CDC monitor rule models. It adds queries keyed by tenant (by id or by
 * sid), table and change type. Others are keyed by rule id with tenant and an EocDto, or by
 * category. It also offers a listing of every rule and a delete.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;

import java.util.List;

public interface IMonitorRuleCdcService extends IRepositoryService<MonitorRuleCdcModel> {

    List<MonitorRuleCdcModel> getByTenantIdAndTableAndChangeType(String tenantId, String table, String changeType);
    List<MonitorRuleCdcModel> getByTenantSidAndTableAndChangeType(String tenantSid, String table, String changeType);
    boolean deleteByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto);
    MonitorRuleCdcModel getByRuleIdAndTenantIdAndEoc(String ruleId, String tenantId, EocDto eocDto);
    MonitorRuleCdcModel getByRuleIdAndTenantIdAndEocUnStatus(String ruleId, String tenantId, EocDto eocDto);
    MonitorRuleCdcModel queryCdcRuleDetailByRuleIdAndTenantId(String ruleId, String tenantId, EocDto eocmap);
    List<MonitorRuleCdcModel> listByRuleIdAndTenantId(String ruleId, String tenantId);
    List<MonitorRuleCdcModel> getAllRules();
    List<MonitorRuleCdcModel> getByCategory(String category, String tenantId);
    List<MonitorRuleCdcModel> getListByCategory(String category);
    List<MonitorRuleCdcModel> getDbNameListByCategory(String category);
    /**
     * The method returns nothing, so its results can only reach the caller through the passed list
     * or other side effects.
     */
    void queryCdcRuleByTenantIdAndTableAndOp(List<MonitorRuleCdcModel> monitorRuleModels, String tenantId, String journalLibrary, String journalName, String type);
}
