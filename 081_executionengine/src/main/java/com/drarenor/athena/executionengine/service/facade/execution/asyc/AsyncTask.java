package com.drarenor.athena.executionengine.service.facade.execution.asyc;

import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;

import lombok.Getter;

/**
 * An action ready to run in a context; not executable when one of its sources failed.
 */
@Getter
public class AsyncTask {
    private final ExecuteContext context;
    private final ActionParam actionParam;
    private final boolean executable;

    public AsyncTask(ExecuteContext context, ActionParam actionParam) {
        this(context, actionParam, true);
    }

    /**
     * With executable false, run records the action as failed without calling it, yet still
     * releases the actions waiting on it.
     */
    public AsyncTask(ExecuteContext context, ActionParam actionParam, boolean executable) {
        this.context = context;
        this.actionParam = actionParam;
        this.executable = executable;
    }
}
