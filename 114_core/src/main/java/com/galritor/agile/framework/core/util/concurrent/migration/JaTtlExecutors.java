/*
 * Wraps a plain executor service with the TransmittableThreadLocal library. Thread-local values
 * captured when a task is submitted are then restored on the pooled thread while that task runs.
 */
package com.galritor.agile.framework.core.util.concurrent.migration;

import com.alibaba.ttl.threadpool.TtlExecutors;

import java.util.concurrent.ExecutorService;

/**
 * Executors whose tasks carry the submitter's JaThreadLocal values.
 */
public class JaTtlExecutors {

    private JaTtlExecutors() {
    }

    public static ExecutorService getTtlExecutorService(ExecutorService executorService) {
        return TtlExecutors.getTtlExecutorService(executorService);
    }
}
