/*
 * Builds the application's thread pool as a Spring component. buildThreadPool creates a
 * DynamicThreadPoolBean from the sizes in DynamicThreadPoolConfig. transferParameter reads core
 * and maximum sizes again through JaProperty and returns them as a DynamicParam. Both methods
 * override AbstractDynamicThreadPool.
 */
package com.drarenor.athena.atmc.core.concurrent.pool;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicThreadPool extends AbstractDynamicThreadPool {
    private static final Logger log = LoggerFactory.getLogger(DynamicThreadPool.class);

    @Autowired
    private DynamicThreadPoolConfig dynamicThreadPoolConfig;

    /**
     * Serves as both the pool name in warnings and the thread name prefix, so workers are named
     * dynamicThreadPool_0, dynamicThreadPool_1 and so on.
     */
    private final String poolName="dynamicThreadPool";

    @Override
    protected DynamicThreadPoolBean buildThreadPool() {
        // The queue size is passed twice: it bounds the LinkedBlockingQueue and becomes the bean's
        // queueCapacity for the 80% warning, so the two agree. keepAliveTime is taken as seconds.
        // With CallerRunsPolicy, once the queue is full and all maximum threads are busy, the
        // submitting thread runs the task itself.
        DynamicThreadPoolBean dynamicThreadPool = new DynamicThreadPoolBean(poolName, dynamicThreadPoolConfig.getCoreSize(), dynamicThreadPoolConfig.getMaxSize(),dynamicThreadPoolConfig.getKeepAliveTime(),TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(dynamicThreadPoolConfig.getQueueSize()),new ThreadFactoryBuilder().setNameFormat(poolName+"_%d").build(),new ThreadPoolExecutor.CallerRunsPolicy(),dynamicThreadPoolConfig.getQueueSize());
        return dynamicThreadPool;
    }

    @Override
    public DynamicParam transferParameter() {
        // The keys match the @Value keys in DynamicThreadPoolConfig, and the configured sizes go
        // to JaProperty as the second argument. Queue size and keep-alive are not read again here.
        Integer coreSize = JaProperty.getInteger(DynamicThreadPoolConstant.DYNAMIC_THREADPOOL_CORESIZE,dynamicThreadPoolConfig.getCoreSize());
        Integer maxSize = JaProperty.getInteger(DynamicThreadPoolConstant.DYNAMIC_THREADPOOL_MAXSIZE,dynamicThreadPoolConfig.getMaxSize());
        DynamicParam dynamicParam = new DynamicParam(coreSize, maxSize);
        return dynamicParam;
    }
}
