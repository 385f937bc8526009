/*
 * Root of a filter tree: a logic that joins its child conditions.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import java.util.List;

import lombok.Data;

@Data
public class Filter {
    private String logic;
    private List<FilterHavingChildren> children;
}
