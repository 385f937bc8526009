/*
 * Rejection handler that reads its choice from a property at each rejection, so a change takes
 * effect without rebuilding the pool.
 */
package com.galritor.agile.framework.core.util.concurrent;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * When the property discardKey is true (default) a rejected task is dropped, otherwise the caller
 * runs it.
 */
public class JaRejectedExecutionPolicy implements RejectedExecutionHandler {

    private final String discardKey;

    public JaRejectedExecutionPolicy(String discardKey) {
        this.discardKey = discardKey;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (JaProperty.getBoolean(discardKey, true)) {
            JaLog.warn("{} task discarded, queue size:{}", discardKey, executor.getQueue().size());
            return;
        }
        // On a shut-down pool the task is dropped silently, without the warning.
        if (!executor.isShutdown()) {
            // Runs on the submitting thread, which blocks the caller and slows further
            // submissions.
            r.run();
        }
    }
}
