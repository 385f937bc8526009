/*
 * Callback with no arguments whose apply may throw any checked exception.
 */
package com.drarenor.athena.atmc.util.concurrent;

/**
 * 这个接口用于函数式编程，可抛出的 Function 函数
 *
 */
@FunctionalInterface
public interface ServiceFunction<R> {

    R apply() throws Exception;
}
