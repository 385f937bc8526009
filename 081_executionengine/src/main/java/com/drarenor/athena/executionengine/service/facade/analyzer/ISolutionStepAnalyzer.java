/*
 * Declares the contract for analyzing one solution step by its index within a shared
 * SolutionStepContext. One overload also receives the analyzer of the following step.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer;

import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;

public interface ISolutionStepAnalyzer {

    public void executeStep(SolutionStep step, int stepIndex, ISolutionStepAnalyzer followingStep, SolutionStepContext context);

    public void executeStep(SolutionStep step, int stepIndex, SolutionStepContext context);
}
