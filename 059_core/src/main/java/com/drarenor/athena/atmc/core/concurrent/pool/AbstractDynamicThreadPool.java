/*
 * Executor that lazily builds one pool per instance and, before each task, resizes it to the core
 * and max sizes the subclass supplies. Subclasses provide the pool through buildThreadPool and the
 * wanted sizes through transferParameter, which is read again on every execute.
 */
package com.drarenor.athena.atmc.core.concurrent.pool;

import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * AbstractDynamicThreadPool
 */
public abstract class AbstractDynamicThreadPool implements Executor {

    /**
     * Volatile so that the double-checked build in getThreadPool publishes the finished pool to
     * other threads.
     */
    private volatile DynamicThreadPoolBean threadPool;

    protected abstract DynamicThreadPoolBean buildThreadPool();

    public abstract DynamicParam transferParameter();

    public DynamicThreadPoolBean getThreadPool() {
        if (threadPool == null) {
            synchronized (this) {
                if (threadPool == null) {
                    threadPool = buildThreadPool();
                }
            }
        }
        return threadPool;
    }

    @Override
    public void execute(Runnable command) {
        DynamicThreadPoolBean pool = getThreadPool();
        DynamicParam param = transferParameter();
        // A null param, or sizes equal to the pool's, leaves the pool as it is. Resizing happens
        // under the instance lock so that concurrent calls do not interleave their updates.
        if (param != null && (!Objects.equals(param.getCoreSize(), pool.getCorePoolSize())
                || !Objects.equals(param.getMaxSize(), pool.getMaximumPoolSize()))) {
            synchronized (this) {
                // If the new max is at least the current core, max is set before core. Otherwise
                // both sizes go to changeThreadPoolConfig; for example, current core 4 with param
                // core 2 and max 3 takes that branch.
                if (param.getMaxSize() >= pool.getCorePoolSize()) {
                    pool.setMaximumPoolSize(param.getMaxSize());
                    pool.setCorePoolSize(param.getCoreSize());
                } else {
                    pool.changeThreadPoolConfig(param.getCoreSize(), param.getMaxSize());
                }
            }
        }
        pool.logWarningNotice();
        pool.execute(command);
    }
}
