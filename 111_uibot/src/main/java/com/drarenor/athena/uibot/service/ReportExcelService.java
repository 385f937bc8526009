/*
 * Contract for fetching the saved Excel results that match a list of requested Excel parameter
 * sets, using the user stored on the HTTP request.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.domain.dto.ExcelParamsDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ReportExcelService {

    List<ReportMongoReportResultPO> getExcelInfo(HttpServletRequest request, ExcelParamsDTO excelParamsDTO);
}
