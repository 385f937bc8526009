package com.galritor.agile.framework.core.util.concurrent;

import java.util.concurrent.Callable;

/**
 * A task with no result that may throw.
 */
@FunctionalInterface
public interface JaTask extends Callable<Object> {

    void run() throws Exception;

    @Override
    default Object call() throws Exception {
        // Lets a void task be submitted where a Callable is expected.
        run();
        return null;
    }
}
