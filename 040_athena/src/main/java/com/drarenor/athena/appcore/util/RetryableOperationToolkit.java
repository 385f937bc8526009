package com.drarenor.athena.appcore.util;

public class RetryableOperationToolkit {

    private RetryableOperationToolkit() {
    }

    /**
     * Runs the action until it needs no retry or maxRetryTimes attempts were made; returns the last
     * result.
     */
    public static <T> T operate(int maxRetryTimes, RetryableAction<T> action) {
        // With maxRetryTimes of zero or less, the action never runs and the result is null.
        T result = null;
        for (int retryTime = 0; retryTime < maxRetryTimes; retryTime++) {
            // There is no pause between attempts. An exception from the action ends the loop and
            // propagates.
            result = action.active(retryTime);
            if (!action.needRetry(result)) {
                break;
            }
        }
        return result;
    }
}
