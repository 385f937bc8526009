/*
 * Hands out one cached thread pool shared by every caller. It starts threads as tasks arrive,
 * reuses idle ones, and sets no upper bound on the thread count.
 */
package com.drarenor.athena.executionengine.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's shared pool for background work.
 */
public class ThreadPoolUtils {

    private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    public static ExecutorService getExecutorService() {
        return EXECUTOR_SERVICE;
    }
}
