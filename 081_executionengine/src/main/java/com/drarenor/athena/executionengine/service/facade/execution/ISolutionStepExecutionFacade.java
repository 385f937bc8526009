/*
 * Declares operations on solution-step input: execute runs it and returns an untyped result,
 * export turns it into a list of ExportDataDto, and doSolutionStep handles a single step against a
 * shared SolutionStepContext plus an int index.
 */
package com.drarenor.athena.executionengine.service.facade.execution;

import com.drarenor.athena.executionengine.core.container.SolutionStepContext;
import com.drarenor.athena.executionengine.dto.ExportDataDto;
import com.drarenor.athena.executionengine.model.input.SolutinStep.SolutionStep;
import com.drarenor.athena.executionengine.model.input.SolutionStepInput;

import java.util.List;

public interface ISolutionStepExecutionFacade {
    /**
     * 执行算案步骤
     * @param input
     * @return
     */
    Object execute(SolutionStepInput input);

    /**
     * 查询算案步骤
     * @param solutionStep
     * @param context
     * @param index
     */
    void doSolutionStep(SolutionStep solutionStep, SolutionStepContext context, int index);

    /**
     * 导出单次式
     * @param input
     * @return
     */
    List<ExportDataDto> export(SolutionStepInput input);
}
