/*
 * Contract for applying report rules. One method applies rule DTOs to table rows, and two
 * overloads apply a ThemeMapReport's rules to a chart: one takes an Option with rows, the other a
 * ChartBase.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.domain.agileDataDTO.AgileReportRuleDTO;
import com.drarenor.athena.show.domain.showDefine.ThemeMapReport;

import drarenor.chartsdk.beans.sdk.chart.ChartBase;
import drarenor.chartsdk.beans.sdk.chart.Option;

import java.util.List;
import java.util.Map;

public interface AgileReportRuleService {

    void buildTableDataRule(List<Map<String, Object>> dataList, List<AgileReportRuleDTO> agileReportRuleList);

    void buildChartDataRule(Option echartOption, List<Map<String, Object>> dataList, ThemeMapReport themeMapReport);

    /**
     * ChartBuildBase calls this overload before the Option exists, so the rules act on the
     * ChartBase and its rows.
     */
    void buildChartDataRule(ChartBase chartBase, ThemeMapReport themeMapReport);
}
