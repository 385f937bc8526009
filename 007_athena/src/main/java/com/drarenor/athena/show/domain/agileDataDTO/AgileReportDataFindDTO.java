/*
 * Lombok data holder for a target field name, a title and a chart.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

@Data
public class AgileReportDataFindDTO {
    private String applyToField;
    private String title;
    private String chart;
}
