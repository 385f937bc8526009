package com.drarenor.athena.atdm.workflow;

import com.drarenor.athena.atdm.datasource.domain.Action;

import java.util.Map;

/**
 * Workflow executor contract.
 */
public interface CommonWorkflowService {

    /**
     * Executes the workflow for the given action.
     * @param payload : the action to execute
     */
    Map<String,Object> execute(Action payload);

}
