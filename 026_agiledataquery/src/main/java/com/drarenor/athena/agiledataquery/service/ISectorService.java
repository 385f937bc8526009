/*
 * Declares sector lookups: user sectors with no arguments, sector maps for bkCodes and a user id,
 * and the ReportSceneDTO for one bkCode given a UserScreenConfig.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.sence.ReportSceneDTO;
import com.drarenor.athena.agiledataquery.model.userScreen.UserScreenConfig;

import java.util.List;
import java.util.Map;

public interface ISectorService {

    Object getUserSectors() throws Exception;
    List<Map> getSectorByCode(List<String> bkCodes, String userId);
    ReportSceneDTO getReportSceneByBkCode(String bkCode, UserScreenConfig userScreenConfig);

}
