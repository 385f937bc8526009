package com.drarenor.athena.executionengine.model.trans;

import lombok.Data;

/**
 * One comparison inside a filter condition.
 */
@Data
public class FilterSubCondition {
    private String left;
    /**
     * op compares left with right, and both sides are kept as text.
     */
    private String op;
    private String right;
}
