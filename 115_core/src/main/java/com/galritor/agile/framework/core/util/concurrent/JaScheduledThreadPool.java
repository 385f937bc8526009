/*
 * Shared scheduler for periodic tasks. A single static ScheduledThreadPoolExecutor is wrapped in
 * JaTtlScheduledExecutorService. Its threads come from JaThreadFactory, and its core size is read
 * from ja.scheduledThread.corePoolSize (default 1) only once, at class initialization. Both
 * methods wrap the command with JaRunnable.get before scheduling.
 */
package com.galritor.agile.framework.core.util.concurrent;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.concurrent.migration.JaTtlScheduledExecutorService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JaScheduledThreadPool {

    private JaScheduledThreadPool() {
        Executors.newFixedThreadPool(5);
    }

    private static final JaTtlScheduledExecutorService scheduledExecutorService = new JaTtlScheduledExecutorService(
            new ScheduledThreadPoolExecutor(
                    JaProperty.getInteger("ja.scheduledThread.corePoolSize", 1),
                    new JaThreadFactory("ja-scheduled-thread")
            )
    );

    /**
     * With the default single thread, all tasks share one thread, so a slow run delays the other
     * tasks. A fixed-rate run that overruns its period makes later runs start late; they do not
     * run at the same time.
     */
    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return scheduledExecutorService.scheduleAtFixedRate(JaRunnable.get(command), initialDelay, period, unit);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return scheduledExecutorService.scheduleWithFixedDelay(JaRunnable.get(command), initialDelay, delay, unit);
    }

}
