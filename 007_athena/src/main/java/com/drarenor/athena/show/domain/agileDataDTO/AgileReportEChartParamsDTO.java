/*
 * Carries a node type plus four report relation strings; Lombok @Data generates accessors, equals
 * and hashCode.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

@Data
public class AgileReportEChartParamsDTO {
    private String nodeType;
    private String reportRelationFir;
    private String reportRelationSec;
    private String reportRelationThi;
    private String reportRelationFou;
}
