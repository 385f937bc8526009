/*
 * Contract that ChartBuildBase uses to fill gaps in line-chart rows. It receives the series, the
 * context, the rows, the report and the x-axis key, and if it returns an empty list, that caller
 * keeps its original rows.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.domain.BuildContext;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;

import drarenor.chartsdk.beans.sdk.chart.ChartBaseSeries;

import java.util.List;
import java.util.Map;

public interface AgileDataCompensateDataService {

    List<Map<String, Object>> compensateChartLineAgileData(List<ChartBaseSeries> chartBaseSeriesList, BuildContext buildContext, List<Map<String, Object>> datas, ThemeMapReport themeMapReport, String xKey);
}
