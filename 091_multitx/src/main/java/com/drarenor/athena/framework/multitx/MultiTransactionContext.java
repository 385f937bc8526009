/*
 * Holds the shared state of one main transaction, which several threads may touch at once: a latch
 * sized at construction, three atomic counters, a rollback flag, thread-safe lists of errors and
 * sub-transaction statuses, and a map from each status to a Runnable. Every field is final and
 * Lombok adds only getters, so callers change the held objects, never replace them.
 */
package com.drarenor.athena.framework.multitx;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import org.springframework.transaction.TransactionStatus;

/**
 * 一次主事务的上下文：等待子事务的计数、已发起的子事务数、回滚标记、异常与子事务状态
 */
@Getter
public class MultiTransactionContext {

    /**
     * Starts at the subCount given to the constructor; each countDown lowers it and await returns
     * once it reaches zero.
     */
    private final CountDownLatch subDownLatch;
    /**
     * 经Ttl包装提交的任务数、主线程新建的线程数、主线程内直接调用的子事务数
     */
    private final AtomicInteger capturedCount = new AtomicInteger();
    private final AtomicInteger inheritedCount = new AtomicInteger();
    private final AtomicInteger directCount = new AtomicInteger();
    private final AtomicBoolean rollBackFlag = new AtomicBoolean(false);
    /**
     * Vector synchronizes each call, so several sub-transaction threads can add to these lists at
     * the same time.
     */
    private final Vector<Throwable> exceptionVector = new Vector<>();
    private final Vector<TransactionStatus> transactionStatuses = new Vector<>();
    /**
     * ConcurrentHashMap refuses null keys and values, so every entry needs a status and a
     * Runnable.
     */
    private final Map<TransactionStatus, Runnable> resourceBinders = new ConcurrentHashMap<>();

    public MultiTransactionContext(int subCount) {
        this.subDownLatch = new CountDownLatch(subCount);
    }
}
