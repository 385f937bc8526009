/*
 * A right operand, given as a data object or as a dataset.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import lombok.Data;

@Data
public class FilterHavingChildrenRight {
    private BaseObject dataObject;
    private DatasetObject datasetObject;
}
