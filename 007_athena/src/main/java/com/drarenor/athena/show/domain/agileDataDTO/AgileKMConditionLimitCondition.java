/*
 * Bundles field names, statistics, a logitype and condition items into one Lombok data object,
 * each list being a field of its own.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;

@Data
public class AgileKMConditionLimitCondition {
    private List<String> fields;
    private List<AgileKMConditionLimitStatistic> statistics;
    private String logitype;
    private List<AgileKMConditionItem> items;

}
