/*
 * Template for analyzers: analyse binds the ExecuteContext to the calling thread while
 * analysisHandler runs, so subclasses reach it through getLocalContext without passing it along.
 */
package com.drarenor.athena.executionengine.service.facade.analyzer;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;

/**
 * Runs one analysis step with the context bound to the current thread.
 */
public abstract class AbstractAnalyzerBase implements IAnalyzerFacade {

    private static final ThreadLocal<ExecuteContext> LOCAL_CONTEXT = new ThreadLocal<>();

    @Override
    public void analyse(ExecuteContext context, JSONObject requestJson) {
        LOCAL_CONTEXT.set(context);
        try {
            analysisHandler(requestJson);
        } finally {
            // Removed in finally, so a pooled thread does not keep a stale context after the
            // handler returns or throws.
            LOCAL_CONTEXT.remove();
        }
    }

    protected ExecuteContext getLocalContext() {
        // Null outside analyse and on any other thread, such as work handed to a pool.
        return LOCAL_CONTEXT.get();
    }

    protected abstract void analysisHandler(JSONObject requestJson);
}
