/*
 * A query condition: a logitype, query items, selected field names and statistics fields, with
 * Lombok-generated accessors.
 */
package com.drarenor.athena.agiledataquery.domain.secondCalculate;

import lombok.Data;

import java.util.List;

@Data
public class QueryConditionDTO {
    private String logitype;
    private List<QueryItemDTO> items;
    private List<String> fields;
    private List<StatisticsFieldDTO> statistics;
}
