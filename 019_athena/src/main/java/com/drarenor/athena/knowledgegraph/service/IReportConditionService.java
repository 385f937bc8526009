/*
 * Declares report query-condition settings read, saved and reset by a type string; save and reset
 * return void, so failure shows only as a thrown Exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.dto.queryCondition.ReportConditionSetting;

public interface IReportConditionService extends DWService {
    Object getQueryConditionSetting(String type) throws Exception;

    void postSaveConditionSetting(ReportConditionSetting setting) throws Exception;

    void postResetConditionSetting(String type) throws Exception;

}
