/*
 * Wraps a scheduled executor with TransmittableThreadLocal support and exposes only its fixed-rate
 * and fixed-delay scheduling.
 */
package com.galritor.agile.framework.core.util.concurrent.migration;

import com.alibaba.ttl.threadpool.TtlExecutors;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Scheduled executor whose tasks carry the scheduler's JaThreadLocal values.
 */
public class JaTtlScheduledExecutorService {

    private final ScheduledExecutorService scheduledExecutorService;

    public JaTtlScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
        // Only the wrapped executor is kept, so every command scheduled here passes through the
        // TTL layer. That layer captures the scheduling thread's values.
        this.scheduledExecutorService = TtlExecutors.getTtlScheduledExecutorService(scheduledExecutorService);
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Fixed rate measures the period from the start of one run to the start of the next.
        return scheduledExecutorService.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        // Fixed delay measures from the end of one run to the start of the next, so a slow run
        // pushes back later runs.
        return scheduledExecutorService.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
