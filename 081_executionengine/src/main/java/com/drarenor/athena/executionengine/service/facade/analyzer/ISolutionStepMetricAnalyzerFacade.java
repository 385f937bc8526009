/*
 * Declares metric analysis for one solution step, given the shared step context and the index of
 * the step.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer;

import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;

public interface ISolutionStepMetricAnalyzerFacade {
    void analyseMetric(SolutionStep step, SolutionStepContext context, Integer stepIndex);
}
