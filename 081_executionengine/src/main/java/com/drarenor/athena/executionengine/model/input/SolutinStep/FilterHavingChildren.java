/*
 * A condition (left, operator, right operands) or a group of child nodes joined by logic.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import java.util.List;

import lombok.Data;

@Data
public class FilterHavingChildren {
    private BaseObject left;
    private String operator;
    private List<FilterHavingChildrenRight> right;
    private String logic;
    private List<FilterHavingChildren> children;
}
