/*
 * Repository contract for dead letter models, adding nothing beyond the inherited
 * IRepositoryService operations.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.repository.model.MonitorDeadLetterModel;

public interface IMonitorDeadLetterService extends IRepositoryService<MonitorDeadLetterModel> {

}
