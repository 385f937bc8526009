/*
 * Repository contract for trigger models, adding a single lookup and a delete keyed by trigger id.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;

public interface IMonitorTriggerService extends IRepositoryService<MonitorTriggerModel> {
	
	MonitorTriggerModel getByTriggerId(String triggerId);
	
    boolean deleteByTriggerId(String triggerId);
}
