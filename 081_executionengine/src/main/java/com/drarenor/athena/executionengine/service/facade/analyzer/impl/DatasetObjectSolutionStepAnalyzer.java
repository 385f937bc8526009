/*
 * First stage of a solution step. It loads the step's dataset into the shared trans data map under
 * "stepIndex-alias", then calls the filter stage bean, or the select stage when the step has no
 * filter. A sub-query dataset is resolved by running this same stage chain on the sub-query first.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer.impl;

import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.model.input.SolutinStep.DatasetObject;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;
import com.drarenor.athena.executionengine.service.facade.analyzer.ISolutionStepAnalyzer;
import com.drarenor.athena.executionengine.service.facade.execution.impl.SolutionStepExecutionFacade;
import com.drarenor.athena.executionengine.util.ContextUtils;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * First stage of a solution step: loads the step's dataset (a metric's data, an earlier step's
 * result or a sub-query's result) under "index-alias", then hands over to the filter stage, or to
 * the select stage when the step has no filter.
 */
@Service("datasetObjectStep")
public class DatasetObjectSolutionStepAnalyzer implements ISolutionStepAnalyzer {

    @Override
    public void executeStep(SolutionStep step, int stepIndex, ISolutionStepAnalyzer followingStep, SolutionStepContext context) {
        // The three-argument call already chains on to the filter or select stage, so
        // followingStep runs only after that whole chain returns.
        executeStep(step, stepIndex, context);
        if (followingStep != null) {
            followingStep.executeStep(step, stepIndex, context);
        }
    }

    @Override
    public void executeStep(SolutionStep step, int stepIndex, SolutionStepContext context) {
        DatasetObject datasetObject = step.getDatasetObject();
        // Results are shared between stages and steps through this map, keyed "stepIndex-alias".
        Map<String, Object> dataMap = SolutionStepExecutionFacade.getTransDataMap();
        Object data = null;
        if ("metric".equals(datasetObject.getDatasetType())) {
            data = SolutionStepExecutionFacade.getMetricData(datasetObject.getAlias());
        } else if ("step".equals(datasetObject.getDatasetType())) {
            // An earlier step's result is looked up with the step reference exactly as given.
            data = dataMap.get(datasetObject.getStep());
        } else if ("subQuery".equals(datasetObject.getDatasetType())) {
            // The sub-query runs through its full chain with the same index, so its result lands
            // under, for example, "2-sq" for index 2 and alias "sq", which is then read back here.
            executeStep(datasetObject.getSubQuery(), stepIndex, context);
            data = dataMap.get(stepIndex + "-" + datasetObject.getSubQuery().getAlias());
        }
        // An unknown dataset type or missing data leaves any earlier entry under this key
        // unchanged.
        if (data != null) {
            dataMap.put(stepIndex + "-" + step.getAlias(), data);
        }
        // Stage beans are looked up by name at each call: "filterStep" when a filter exists,
        // otherwise "selectStep".
        String nextStep = step.getFilter() == null ? "selectStep" : "filterStep";
        ((ISolutionStepAnalyzer) ContextUtils.getBean(nextStep)).executeStep(step, stepIndex, context);
    }
}
