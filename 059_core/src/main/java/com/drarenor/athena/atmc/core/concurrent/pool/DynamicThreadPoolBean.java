/*
 * Extends ThreadPoolExecutor with a name, a recorded queue capacity and load warnings. Before each
 * task, beforeExecute logs a status line from printThreadPoolStatus. Both beforeExecute and
 * afterExecute call logWarningNotice, which warns when pool threads or queued tasks exceed 80% of
 * their limits, at most once per five minutes for each kind. The warning timestamps are mutable
 * state shared by the worker threads. changeThreadPoolConfig resizes core and maximum threads at
 * runtime in an order ThreadPoolExecutor accepts.
 */
package com.drarenor.athena.atmc.core.concurrent.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 动态线程池
 */
public class DynamicThreadPoolBean extends ThreadPoolExecutor {

    private static final Logger log = LoggerFactory.getLogger(DynamicThreadPoolBean.class);

    /**
     * 线程池名称
     */
    private String poolName = "DynamicThreadPoolDefault";
    /**
     * 队列容量
     */
    private int queueCapacity;


    /**
     * The ratio in logWarningNotice divides by queueCapacity, not by the queue's own bound, so the
     * queue warning is accurate only when the two agree.
     */
    private static final int DEFAULT_QUEUESIZE = 1000;
    /**
     * 预警阈值 80%
     */
    private static final Float THRESHOLD_FACTOR = 0.8f;

    /**
     * 预警间隔 5分钟
     */
    private static final Long INTERVAL = 5 * 60 * 1000L;

    /**
     * 上次打印日志的时间戳
     */
    private Long maxPoolSizeWarningTime;
    /**
     * Null until the first queue warning; like maxPoolSizeWarningTime, it is read and written by
     * worker threads in logWarningNotice.
     */
    private Long queueCapacityWarningTime;


    /**
     * Held only in beforeExecute, around the status log and the warning check.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Private, so every instance gets a poolName and a queueCapacity through one of the public
     * constructors.
     */
    private DynamicThreadPoolBean(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    public DynamicThreadPoolBean(String poolName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                 BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        this.poolName = poolName;
        // This form cannot see the queue's bound, so it assumes 1000 for the warning ratio.
        setQueueCapacity(this.DEFAULT_QUEUESIZE);
    }

    public DynamicThreadPoolBean(String poolName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                 BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, Integer queueSize) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        this.poolName = poolName;
        setQueueCapacity(queueSize);
    }


    public String getPoolName() {
        return poolName;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }

    public void setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }

    /**
     * 注意！ core不要大于max
     * 先单独设置core需要小于max的size 否则报异常IllegalArgumentException
     *
     * @param coreSize
     * @param maxSize
     */
    protected void changeThreadPoolConfig(Integer coreSize, Integer maxSize) {
        // ThreadPoolExecutor throws IllegalArgumentException when core would exceed max.
        // When the new core is above the current max (e.g. 50/200 to 300/400), max is raised first.
        if (coreSize > this.getMaximumPoolSize()) {
            this.setMaximumPoolSize(maxSize);
            this.setCorePoolSize(coreSize);
        } else {
            // Otherwise core is set first: going from 50/200 to 20/100 lowers core to 20 before
            // max drops to 100, so max never falls below core mid-change. A maxSize below coreSize
            // still throws.
            this.setCorePoolSize(coreSize);
            this.setMaximumPoolSize(maxSize);
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // Serializes the status line and the warning check for workers that start tasks at the
        // same time.
        lock.lock();
        try {
            String printLog = printThreadPoolStatus();
            log.info("beforeExecute " + printLog);
            logWarningNotice();
            super.beforeExecute(t, r);
        } catch (Exception e) {
            // The exception is logged and the worker's interrupt flag is set, but nothing is
            // rethrown, so the task still runs on a thread marked interrupted.
            log.error("SpiderThreadPool beforeExecute error!", e);
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }


    /**
     * 在工作线程中，每个任务执行之后调用此方法
     * <p>
     * 这里在每个任务执行之后检查线程池负载，超过阈值时打印预警日志
     *
     * @param r
     * @param t
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Runs the same throttled check after every task, without the lock that beforeExecute
        // takes.
        logWarningNotice();
    }


    @Override
    protected void terminated() {
        super.terminated();
    }


    /**
     * Counts only tasks waiting in the queue, not tasks that are running.
     */
    public int getQueueTaskSize() {
        return getQueue().size();
    }

    public void logWarningNotice() {
        int maximumPoolSize = this.getMaximumPoolSize();
        int currentPoolSize = this.getPoolSize();
        // True when no thread warning has been logged yet or more than 300000 ms have passed since
        // the last one.
        boolean maxPoolSizeWarningTimeFlag = maxPoolSizeWarningTime == null ||
                (System.currentTimeMillis() - maxPoolSizeWarningTime) > INTERVAL ? true : false;
        // Applies the same throttle to the queue warning, with its own timestamp, so one kind of
        // warning does not silence the other.
        boolean queueCapacityWarningTimeFlag = queueCapacityWarningTime == null ||
                (System.currentTimeMillis() - queueCapacityWarningTime) > INTERVAL ? true : queueCapacityWarningTime == null;
        // Compares pool threads, not active ones, with the maximum. With max 200, 161 threads
        // gives 0.805 and warns, while 160 gives exactly 0.8 and does not.
        if ((float) currentPoolSize / maximumPoolSize > this.THRESHOLD_FACTOR && maxPoolSizeWarningTimeFlag) {
            maxPoolSizeWarningTime = System.currentTimeMillis();
            log.warn(poolName + "->线程池最大线程数已超过阈值，当前最大线程数：" + maximumPoolSize + "，当前活跃线程数：" + currentPoolSize + "，当前线程负载：" + ((float) currentPoolSize / maximumPoolSize) + "，请及时调整线程池配置");
        }
        // With queueCapacity 1000, 801 queued tasks gives 0.801 and warns. The message reads the
        // queue size again, so the logged count can differ from the one compared.
        if ((float) getQueueTaskSize() / this.queueCapacity > THRESHOLD_FACTOR && queueCapacityWarningTimeFlag) {
            queueCapacityWarningTime = System.currentTimeMillis();
            log.warn(poolName + "->线程池队列已超过阈值，当前队列容量：" + this.queueCapacity + "，当前队列任务数：" + this.getQueueTaskSize() + "，当前队列负载：" + ((float) this.getQueueTaskSize() / this.queueCapacity) + "，请及时调整线程池配置");
        }
    }


    /**
     * Each getter reads live state separately, so the values are not taken at one instant.
     * poolName becomes part of the format string.
     */
    public String printThreadPoolStatus() {
        return String.format(
                poolName + "->core_size:%s;max_size:%s;active_size:%s;pool_size:%s;queue_size:%s;task_count:%s;completed_count:%s;largest_pool_count:%s",
                this.getCorePoolSize(),
                this.getMaximumPoolSize(),
                this.getActiveCount(),
                this.getPoolSize(),
                this.getQueue().size(),
                this.getTaskCount(),
                this.getCompletedTaskCount(),
                this.getLargestPoolSize());
    }

}
