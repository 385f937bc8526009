/*
 * Runs LMC event-log tasks on one lazily built, process-wide ThreadPoolExecutor with a bounded
 * queue. executor is the only entry point. getInstance creates the pool on the first call under a
 * lock, and NamedThreadFactory gives its threads numbered names.
 */
package com.drarenor.athena.ania.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class LmcThreadPoolUtil {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built pool to
     * other threads.
     */
    private static volatile ThreadPoolExecutor threadPoolExecutor;

    // 核心线程数
    private static final int CORE_POOL_SIZE = 4;
    // 最大线程数
    private static final int MAX_POOL_SIZE = 8;
    // 空闲线程生存时间
    private static final int KEEP_ALIVE_TIME = 5;
    // 时间单位（秒）
    private static final TimeUnit TIMEUNIT = TimeUnit.SECONDS;
    // 阻塞队列大小
    private static final int BLOCK_QUEUE_SIZE = MAX_POOL_SIZE;
    // 使用有界队列
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(BLOCK_QUEUE_SIZE);
    // 拒绝策略（超过最大线程数或阻塞队列满时使用）
    private static final RejectedExecutionHandler HANDLER = new ThreadPoolExecutor.DiscardPolicy();

    /**
     * With 4 core threads, up to 8 threads and 8 queue slots, at most 16 tasks can be running or
     * waiting; a 17th submitted while all are busy is dropped silently by DiscardPolicy, with no
     * exception for the caller.
     */
    public static void executor(Runnable runnable) {
        getInstance().execute(runnable);
    }

    private static ThreadPoolExecutor getInstance() {
        if (threadPoolExecutor == null) {
            synchronized (LmcClientUtils.class) {
                if (threadPoolExecutor == null) {
                    // Threads beyond the 4 core ones end after 5 idle seconds.
                    threadPoolExecutor = new ThreadPoolExecutor(
                            CORE_POOL_SIZE,
                            MAX_POOL_SIZE,
                            KEEP_ALIVE_TIME,
                            TIMEUNIT,
                            WORK_QUEUE,
                            new NamedThreadFactory("lmc-event-log-executor-"),
                            HANDLER
                    );
                }
            }
        }
        return threadPoolExecutor;
    }

    static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger counter = new AtomicInteger(0);

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(@NotNull Runnable r) {
            Thread t = new Thread(r);
            // The counter starts at 0 and increments first, so the first thread is named
            // lmc-event-log-executor--1: the prefix's own trailing dash followed by this dash and
            // the number.
            t.setName(prefix + "-" + counter.incrementAndGet());
            return t;
        }
    }
}
