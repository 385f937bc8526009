package com.drarenor.athena.executionengine.trans.pojo.element;

import lombok.Data;

/**
 * One comparison inside a filter condition.
 */
@Data
public class FilterSubCondition {
    /**
     * All three parts are kept as raw strings, and nothing here parses them.
     */
    private String left;
    private String op;
    private String right;
}
