/*
 * Contract that writes an ECharts definition into an AgileReportShow from show type info, snapshot
 * data, API metadata, a technical chart type and an entry value.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShow;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReportShowTypeInfoDTO;
import com.drarenor.athena.show.domain.queryDefine.SnapDataDTO;
import com.drarenor.athena.show.metadata.ApiMetadata;

public interface AgileDataTransDefineService {

    void transEchartsDefine(AgileReportShowTypeInfoDTO snapReportTypeInfo, AgileReportShow agileReportShow, SnapDataDTO snapDataDTO, ApiMetadata apiMetadata, String techChartType, String entry);

}
