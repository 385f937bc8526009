package com.drarenor.athena.executionengine.trans.pojo.element;

import java.util.List;

import lombok.Data;

/**
 * A filter condition: a single comparison (logiType "single") or a group of nested items.
 */
@Data
public class FilterItem {
    private String logiType;
    private String left;
    private String leftValueType;
    private String op;
    private String right;
    private String rightValueType;
    private String type;
    private String leftDateFormat;
    private String rightDateFormat;
    /**
     * Each child is again single or a group, so conditions can nest to any depth.
     */
    private List<FilterItem> filterItems;
}
