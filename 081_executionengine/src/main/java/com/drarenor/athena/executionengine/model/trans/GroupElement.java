package com.drarenor.athena.executionengine.model.trans;

import java.util.List;

import lombok.Data;

/**
 * The condition of a group step: grouping fields and statistics.
 */
@Data
public class GroupElement {
    private List<String> fields;
    /**
     * Each statistic applies one method per group into a new field.
     */
    private List<Statistic> statistics;
}
