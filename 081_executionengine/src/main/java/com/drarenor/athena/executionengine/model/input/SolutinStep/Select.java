/*
 * One selected column, taken from a data object or a dataset.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import lombok.Data;

@Data
public class Select {
    private DataObject dataObject;
    private DatasetObject datasetObject;
}
