/*
 * Contract that derives a chart parameter map from a report show, its type info, the API metadata
 * and the data rows.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShow;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShowTypeDTO;
import com.drarenor.athena.show.metadata.ApiMetadata;

import java.util.List;
import java.util.Map;

public interface AgileReportEChartBuildService {

    Map<String, Object> getChartParams(AgileReportShow agileReportShow, AgileReportShowTypeDTO typeInfo, ApiMetadata apiMetadata, List<Map<String, Object>> datas);

}
