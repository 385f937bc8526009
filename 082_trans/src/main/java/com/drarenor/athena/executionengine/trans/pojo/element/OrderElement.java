package com.drarenor.athena.executionengine.trans.pojo.element;

import lombok.Data;

/**
 * One edge of the rule: the output of step "from" feeds step "to".
 */
@Data
public class OrderElement {
    /**
     * Either end may repeat across orders, and StepLine's multimaps keep every one.
     */
    private String from;
    private String to;
}
