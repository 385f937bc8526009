/*
 * Unions the step's result with the result of a nested sub-query step.
 */
package com.drarenor.athena.executionengine.model.input.SolutinStep;

import lombok.Data;

@Data
public class Union {
    private SolutionStep subQuery;
}
