/*
 * Declares the operations for running a submit action. Each takes a SubmitExecuteContext, a
 * SubmitAction and a parameter map, and returns an ExecuteResult. executeCoreWapper also takes a
 * parent ExecuteResult, as ActionExecutor.execute does.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.Map;

public interface ActionExecuteService {

    boolean isSupportSubmitMergeData(SubmitAction action);
    ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> params);
    /**
     * Declared separately from execute with the same parameters; the difference between the two
     * lies in implementations not defined here.
     */
    ExecuteResult submit(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> params);
    ExecuteResult executeCoreWapper(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult,
                                    SubmitAction action, Map<String, Object> params);
}
