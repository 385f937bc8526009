/*
 * Holds one process-wide executor, built when the class loads, and offers execute and submit
 * shortcuts that forward to it.
 */
package com.galritor.agile.framework.core.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class JaThreadPool {
    private JaThreadPool() {
    }

    /**
     * The builder gives JaExecutors a "ja.thread.pool." prefix and default sizes. Under
     * CallerRunsPolicy, a task the pool rejects runs on the submitting thread, which slows
     * submitters instead of dropping work.
     */
    private static final ExecutorService executorService = JaExecutors.createExecutorService(
            JaExecutors.Config.builder()
                    .prefixYaml("ja.thread.pool.")
                    .defaultPrefixName("ja-thread")
                    .defaultCorePoolSize(20)
                    .defaultMaximumPoolSize(200)
                    .defaultKeepAliveTime(60L)
                    .defaultQueueSize(20)
                    .handler(new ThreadPoolExecutor.CallerRunsPolicy())
                    .build()
    );

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    public static void execute(Runnable command) {
        getExecutorService().execute(command);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return getExecutorService().submit(task);
    }

    public static Future<?> submit(Runnable task) {
        return getExecutorService().submit(task);
    }
}
