package com.drarenor.athena.appcore.util;

/**
 * One attempt of a retried operation and the check whether its result needs another attempt.
 */
public interface RetryableAction<T> {

    /**
     * retryTime is the zero-based attempt number, so it is 0 on the first try.
     */
    T active(int retryTime);

    /**
     * It is also called after the last allowed attempt.
     */
    boolean needRetry(T result);
}
