/*
 * Creates thread pools whose sizes, keep-alive, queue capacity and thread name prefix come from
 * framework properties, falling back to builder defaults, and wraps each pool with JaTtlExecutors.
 */
package com.galritor.agile.framework.core.util.concurrent;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.concurrent.migration.JaTtlExecutors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Getter;

public class JaExecutors {

    private JaExecutors() {
    }

    /**
     * Each setting is read from prefixYaml + its name (prefixName, corePoolSize, maximumPoolSize,
     * keepAliveTime, queueSize), else the default.
     */
    public static ExecutorService createExecutorService(Config config) {
        String prefix = config.getPrefixYaml();
        // Properties are read only here, so later changes do not resize a built pool;
        // keepAliveTime is in seconds, and the queue is bounded by queueSize, so rejections start
        // once both the queue and the maximum pool are full.
        return JaTtlExecutors.getTtlExecutorService(new ThreadPoolExecutor(
                JaProperty.getInteger(prefix + "corePoolSize", config.getDefaultCorePoolSize()),
                JaProperty.getInteger(prefix + "maximumPoolSize", config.getDefaultMaximumPoolSize()),
                JaProperty.getLong(prefix + "keepAliveTime", config.getDefaultKeepAliveTime()),
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(JaProperty.getInteger(prefix + "queueSize", config.getDefaultQueueSize())),
                new JaThreadFactory(JaProperty.get(prefix + "prefixName", config.getDefaultPrefixName())),
                config.getHandler()));
    }

    @Getter
    @Builder
    public static class Config {

        /**
         * Names are appended to this prefix directly, so it needs its own trailing dot: "a.pool."
         * gives "a.pool.corePoolSize".
         */
        private String prefixYaml;

        private String defaultPrefixName;

        private Integer defaultCorePoolSize;

        private Integer defaultMaximumPoolSize;

        private Long defaultKeepAliveTime;

        private Integer defaultQueueSize;

        /**
         * Aborts by default, so an execute beyond capacity throws RejectedExecutionException
         * unless another handler is set.
         */
        @Builder.Default
        private RejectedExecutionHandler handler = new ThreadPoolExecutor.AbortPolicy();
    }
}
