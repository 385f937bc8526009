/*
 * Chart definition holding one x-axis entry, a list of series entries and display parameters.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class AgileReportEChartDefineDTO {
    /**
     * Fixes the JSON key as xAxis, because Jackson would otherwise derive xaxis from the getXAxis
     * getter.
     */
    @JsonProperty("xAxis")
    private AgileReportDataFindDTO xAxis;
    private List<AgileReportDataFindDTO> series;
    private AgileReportEChartParamsDTO showParams;


}
