/*
 * Supplier of one value that may throw any Throwable.
 */
package com.galritor.agile.framework.core.meta.function;

@FunctionalInterface
public interface JaFunctionTR<R> {

    R apply() throws Throwable;
}
