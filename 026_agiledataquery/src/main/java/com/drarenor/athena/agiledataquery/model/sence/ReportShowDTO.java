/*
 * Holds one report's display payload (chart data, table data, agile rules and report index)
 * alongside its action id, title and target source, with Lombok generating the accessors.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

@Data
public class ReportShowDTO {
    private String actionId;
    private String title;
    private EchartDataDTO eChart;
    private TableDataDetailsDTO table;
    private List<AgileRuleDataDTO> agileRule;
    private IndexesDTO agileReportIndex;
    private String targetSource;
}
