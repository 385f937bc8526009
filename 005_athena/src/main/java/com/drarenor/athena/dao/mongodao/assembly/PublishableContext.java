/*
 * Holds two per-thread boolean flags that a caller sets only while a callback runs. isRuntimeReq
 * and isRuntime read them, and an unset flag reads as false.
 */
package com.drarenor.athena.dao.mongodao.assembly;

import java.util.function.Supplier;

public class PublishableContext {

    protected static final ThreadLocal<Boolean> REQUEST_IS_RUNTIME = new ThreadLocal<>();
    protected static final ThreadLocal<Boolean> USE_RUNTIME = new ThreadLocal<>();

    public static boolean isRuntimeReq() {
        return Boolean.TRUE.equals(REQUEST_IS_RUNTIME.get());
    }

    public static boolean isRuntime() {
        return Boolean.TRUE.equals(USE_RUNTIME.get());
    }

    /**
     * The flag is removed in finally rather than restored. After a nested call returns,
     * isRuntimeReq therefore reads false even inside the outer callback.
     */
    public static <T> T withRuntimeReq(Supplier<T> callable) {
        REQUEST_IS_RUNTIME.set(true);
        try {
            return callable.get();
        } finally {
            REQUEST_IS_RUNTIME.remove();
        }
    }

    public static void withRuntime(Runnable runnable) {
        // Saving the previous value lets a nested call give back the outer scope's setting.
        // Calling remove() when there was none leaves no entry on a reused thread.
        Boolean previous = USE_RUNTIME.get();
        USE_RUNTIME.set(true);
        try {
            runnable.run();
        } finally {
            if (previous == null) {
                USE_RUNTIME.remove();
            } else {
                USE_RUNTIME.set(previous);
            }
        }
    }

    public static <T> T withRuntime(Supplier<T> callable) {
        Boolean previous = USE_RUNTIME.get();
        USE_RUNTIME.set(true);
        try {
            return callable.get();
        } finally {
            if (previous == null) {
                USE_RUNTIME.remove();
            } else {
                USE_RUNTIME.set(previous);
            }
        }
    }
}
