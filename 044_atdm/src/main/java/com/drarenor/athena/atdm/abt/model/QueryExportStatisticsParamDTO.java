/*
 * Wraps a single masterId; Lombok @Data generates its getter, setter, equals and toString.
 */
package com.drarenor.athena.atdm.abt.model;

import lombok.Data;

@Data
public class QueryExportStatisticsParamDTO {
    String masterId;
}
