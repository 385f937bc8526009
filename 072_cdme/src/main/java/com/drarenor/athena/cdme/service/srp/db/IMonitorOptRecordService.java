/*
 * Repository contract for operation record models, adding nothing beyond the inherited
 * IRepositoryService operations.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.repository.model.MonitorOptRecordModel;

public interface IMonitorOptRecordService extends IRepositoryService<MonitorOptRecordModel> {
}
