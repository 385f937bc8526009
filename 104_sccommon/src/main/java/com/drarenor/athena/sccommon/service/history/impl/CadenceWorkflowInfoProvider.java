/*
 * Gives the current wid and rid from whichever Cadence context the calling thread is in, through
 * one shared instance. Each getter first asks Workflow for the workflow info. When that throws an
 * Error, as it does outside a workflow thread, the getter falls back to the execution of the
 * activity being run, and that second lookup's failure propagates uncaught.
 */
package com.drarenor.athena.sccommon.service.history.impl;

import com.drarenor.athena.sccommon.service.history.IWorkflowInfoProvider;
import com.uber.cadence.WorkflowExecution;
import com.uber.cadence.activity.Activity;
import com.uber.cadence.workflow.Workflow;

/**
 * wid and rid of the current Cadence workflow, or of the workflow that runs the current activity.
 */
public final class CadenceWorkflowInfoProvider implements IWorkflowInfoProvider {

    private static final CadenceWorkflowInfoProvider INSTANCE = new CadenceWorkflowInfoProvider();

    private CadenceWorkflowInfoProvider() {
    }

    public static CadenceWorkflowInfoProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public String getWid() {
        try {
            return Workflow.getWorkflowInfo().getWorkflowId();
        } catch (Error nonWorkflowError) {
            return activityExecution().getWorkflowId();
        }
    }

    @Override
    public String getRid() {
        try {
            return Workflow.getWorkflowInfo().getRunId();
        } catch (Error nonWorkflowError) {
            return activityExecution().getRunId();
        }
    }

    private WorkflowExecution activityExecution() {
        return Activity.getWorkflowExecution();
    }
}
