package com.drarenor.athena.executionengine.model.action;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A node of a query schema filter tree: a logical node with children, or a condition.
 */
@Data
public class DataCenterFilterNode {
    private String logical;
    /**
     * Starts empty, so a condition node has an empty list, not null.
     */
    private List<DataCenterFilterNode> children = new ArrayList<>();
    private String leftValue;
    private String operator;
    private String rightValue;
    private String rightType;
    private boolean fieldFunctionFlag;
    private String fieldFunctionType;
    private String functionParams;
}
