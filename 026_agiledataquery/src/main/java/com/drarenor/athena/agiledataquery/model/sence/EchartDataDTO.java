/*
 * Lombok @Data holder pairing one x-axis with a series list and show parameters.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

@Data
public class EchartDataDTO {
    private XAxisDataDTO xAxis;
    private List<SeriesDataDTO> series;
    private ShowParamsDataDTO showParams;
}
