/*
 * Declares data operations keyed by tenant: deleting data, recording data from a base date and
 * creating data, each returning a DemoItemResultDTO. It also declares two comparison clean-up
 * calls that return nothing, and a footprint lookup by a task code and a bk value.
 */
package com.drarenor.athena.atmc.http.restful.smartdata;

import com.drarenor.athena.atmc.http.domain.misc.DemoItemResultDTO;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.misc.DemoCreateDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmDataFootPrintDTO;

import java.util.List;
import java.util.Map;

/**
 * SmartDataService
 */
public interface SmartDataService {
    void deleteDataComparison(String tenantId, String string, List<String> list);
    DemoItemResultDTO smartDataDeleteData(String tenantId);
    DemoItemResultDTO smartDataRecordData(String tenantId, String baseDate);
    DemoItemResultDTO smartDataCreateData(DemoCreateDTO dto);
    void clearComparisonData(AuthoredUser user, String string, String taskDefCode, String entityName, Map<String,String> businessUnit, List<Map> bkList);
    PtmDataFootPrintDTO queryByActTmpId(String taskCode, String bk);
}
