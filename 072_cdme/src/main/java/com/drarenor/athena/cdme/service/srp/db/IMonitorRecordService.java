/*
 * Repository contract for monitor record models, adding one lookup by rule, tenant, category and
 * data version.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.repository.model.MonitorRecordModel;

public interface IMonitorRecordService extends IRepositoryService<MonitorRecordModel> {
    MonitorRecordModel getLastByRule(String ruleId, String tenantId, String category, String dataVer);
}
