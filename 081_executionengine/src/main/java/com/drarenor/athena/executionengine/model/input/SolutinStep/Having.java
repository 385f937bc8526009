/*
 * Root of a having tree, shaped like a filter, applied over grouped results.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import java.util.List;

import lombok.Data;

@Data
public class Having {
    private String logic;
    private List<FilterHavingChildren> children;
}
