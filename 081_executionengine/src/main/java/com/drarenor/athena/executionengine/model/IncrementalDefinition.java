package com.drarenor.athena.executionengine.model;

import lombok.Data;

/**
 * How to fill the gaps of a time series: the input field holding the "start#end" range, the date
 * format of the granularity, and the data field that carries the date.
 */
@Data
public class IncrementalDefinition {
    /**
     * Name of the input field, not the range itself.
     */
    private String increase;
    private String granularity;
    private String missingField;
}
