/*
 * Joins another dataset to the step by a join type and a list of on-conditions.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import java.util.List;

import lombok.Data;

@Data
public class Join {
    private String type;
    private DatasetObject datasetObject;
    private List<On> on;
}
