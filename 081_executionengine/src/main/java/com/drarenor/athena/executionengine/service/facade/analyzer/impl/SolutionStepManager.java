/*
 * Runs every solution step through the single analyzer bean named datasetObjectStep, whatever the
 * step holds.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer.impl;

import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;
import com.drarenor.athena.executionengine.service.facade.analyzer.ISolutionStepAnalyzer;
import com.drarenor.athena.executionengine.util.ContextUtils;

import org.springframework.stereotype.Component;

/**
 * 解决方案步骤管理器
 */
@Component
public class SolutionStepManager {

    /**
     * 执行解决方案步骤
     */
    public void executeSolutionStep(SolutionStep solutionStep,int stepIndex,SolutionStepContext context) {
        // The bean is fetched from the application context on each call. The cast fails if that
        // bean does not implement ISolutionStepAnalyzer.
        ISolutionStepAnalyzer datasetObjectStep = (ISolutionStepAnalyzer) ContextUtils.getBean("datasetObjectStep");
        datasetObjectStep.executeStep(solutionStep, stepIndex, context);
    }
}
