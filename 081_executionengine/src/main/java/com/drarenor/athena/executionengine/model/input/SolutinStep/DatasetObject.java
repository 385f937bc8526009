/*
 * A dataset reference with an alias, which may nest a whole sub-query solution step.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import lombok.Data;

@Data
public class DatasetObject {
    private String alias;
    private String content;
    private String datasetType;
    private SolutionStep subQuery;
    private String step;
    private String metric;
}
