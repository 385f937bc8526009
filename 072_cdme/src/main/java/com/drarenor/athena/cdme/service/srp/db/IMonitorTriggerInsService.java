/*
 * Repository contract for trigger instance models. It adds list, edit, delete and lookup keyed by
 * trigger id, and company and site narrow the lookup.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;

import java.util.List;

public interface IMonitorTriggerInsService extends IRepositoryService<MonitorTriggerInsModel> {
    List<MonitorTriggerInsModel> listByTriggerId(String triggerId);
    boolean editByTriggerId(String triggerId, MonitorTriggerInsModel monitorTriggerInsModel);
    boolean deleteByTriggerId(String triggerId);
    MonitorTriggerInsModel getByTriggerIdAndCompanyIdAndSiteId(String triggerId, String companyId, String siteId);

    /**
     * A single call covers both insert and update and returns a boolean result.
     */
    boolean saveOrEdit(MonitorTriggerInsModel monitorTriggerInsModel);
}
