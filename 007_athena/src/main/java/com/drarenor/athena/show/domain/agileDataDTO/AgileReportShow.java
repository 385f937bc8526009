/*
 * Gathers an action's display definitions (chart list, table, rules, card and index) into one
 * Lombok bean for JSON binding.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class AgileReportShow {
    private String actionId;

    /**
     * Pins the JSON key to eChart; from getEChart, Jackson's default naming would derive echart
     * instead.
     */
    @JsonProperty("eChart")
    private List<AgileReportEChartDefineDTO> eChart;

    private AgileReportTableDefineDTO table;

    private List<AgileReportRuleDTO> agileRule;

    private AgileReportCardDTO card;

    private AgileReportIndex agileReportIndex;

    private String targetSource;
}
