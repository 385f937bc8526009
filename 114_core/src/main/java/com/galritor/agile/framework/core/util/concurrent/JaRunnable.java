package com.galritor.agile.framework.core.util.concurrent;

import com.alibaba.ttl.TtlRunnable;

/**
 * Carries the caller's JaThreadLocal values into the thread that runs the task.
 */
public class JaRunnable {

    private JaRunnable() {
    }

    public static Runnable get(Runnable runnable) {
        // idempotent is true, so a runnable that is already wrapped is returned as is.
        return TtlRunnable.get(runnable, false, true);
    }
}
