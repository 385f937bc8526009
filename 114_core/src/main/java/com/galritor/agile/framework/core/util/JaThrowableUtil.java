/*
 * Static helpers that format a message into a RuntimeException (optionally logging it first),
 * rewrap any Throwable thrown by a callback, find the framework exception inside a cause chain,
 * decide whether an error should alarm, and read the top stack frame.
 */
package com.galritor.agile.framework.core.util;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.meta.function.JaFunctionT;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.meta.exception.JaBaseException;
import com.galritor.agile.framework.meta.exception.JaException;

import lombok.NonNull;

public class JaThrowableUtil {
    private JaThrowableUtil() {

    }

    /**
     * Logs at error level before throwing, so the log line and the exception carry the same text.
     */
    public static void throwRunLog(String format, Object... args) {
        String msg = String.format(format, args);
        JaLog.get().error(msg);
        throw new RuntimeException(msg);
    }

    public static void throwRun(String format, Object... args) {
        String msg = String.format(format, args);
        throw new RuntimeException(msg);
    }

    /**
     * Every Throwable, including RuntimeException and Error, is wrapped in a new RuntimeException
     * that keeps the original as its cause.
     */
    public static void tryCatchRun(JaFunctionT jaFunctionT) {
        try {
            jaFunctionT.apply();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Walks down the cause chain and stops at a JaBaseException, at a throwable with no cause, or
     * at a cause whose own cause has the same class; a RuntimeException wrapping an
     * InvocationTargetException wrapping a JaBaseException recurses once and returns the
     * JaBaseException.
     */
    public static Throwable getCause(@NonNull Throwable e) {
        if (e instanceof JaBaseException) {
            return e;
        }
        Throwable cause = e.getCause();
        if (cause instanceof JaBaseException) {
            return cause;
        }
        if (null == cause) {
            return e;
        }
        if (null != cause.getCause() && cause.getCause().getClass() == cause.getClass()) {
            return cause;
        } else {
            return getCause(cause);
        }
    }

    /**
     * Null is never an alarm, a JaException decides for itself, and any other throwable counts as
     * one.
     */
    public static boolean isAlarm(Throwable throwable) {
        if (null == throwable) {
            return false;
        }
        if (throwable instanceof JaException) {
            return ((JaException) throwable).isAlarm();
        }
        return true;
    }

    /**
     * Returns the empty string when the throwable has no recorded frames.
     */
    public static String getFirstStackMsg(Throwable t) {
        StackTraceElement[] stack = t.getStackTrace();
        String firstStackMsg = "";
        if (JaCollectionUtil.isNotEmpty(stack)) {
            StackTraceElement firstStackTraceElement = stack[0];
            if (null != firstStackTraceElement) {
                firstStackMsg = firstStackTraceElement.toString();
            }
        }
        return firstStackMsg;
    }
}
