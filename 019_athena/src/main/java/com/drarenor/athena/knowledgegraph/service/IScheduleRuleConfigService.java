/*
 * Declares save, read, paged query, delete, enable and disable for schedule rule configs, all
 * returning Object.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.service.model.ScheduleRuleConfigDTO;

public interface IScheduleRuleConfigService extends DWService {
    Object put(ScheduleRuleConfigDTO scheduleRuleConfigDTO) throws Exception;
    Object get(String tenantCode, String code) throws Exception;
    Object getQuery(String tenantCode, int page) throws Exception;
    /**
     * Delete, enable and disable take only a code with no tenant, unlike get and getQuery.
     */
    Object delete(String code) throws Exception;
    Object putEnable(String code) throws Exception;
    Object putDisable(String code) throws Exception;
}
