package com.drarenor.athena.sccommon.template;

import com.uber.cadence.workflow.SignalMethod;
import com.uber.cadence.workflow.WorkflowMethod;

import java.util.Map;

/**
 * Cadence workflow contract for the generic template: one workflow method to start and one signal
 * method that delivers async activity results.
 */
public interface ISCGenericTemplate {

    /**
     * The entry point into the workflow
     *
     * @param param Map of parameters including header and body
     * @return Execution result
     */
    @WorkflowMethod
    Object execute(Map<String, Object> param);

    /**
     * Signal method for handling callbacks from async activities
     *
     * @param result Result from the activity
     */
    @SignalMethod
    void callback(Map<String, Object> result);

}
