/*
 * Repository contract for duplicate-record models. It adds lookup, edit and delete keyed by rule
 * id, tenant id and an EocDto.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.repository.model.MonitorDupModel;

public interface IMonitorDupService extends IRepositoryService<MonitorDupModel> {
	MonitorDupModel getByRuleIdAndTenantIdAndProdAndEocmap(String ruleId, String tenantId, String prod, EocDto eocDto);

	boolean editByRuleIdAndTenantIdAndProdAndEocmap(MonitorDupModel model);

    /**
     * Unlike the lookup, deletion takes no product argument.
     */
    boolean deleteByRuleIdAndTenantIdAndEocmap(String ruleId, String tenantId, EocDto eocmap);
}
