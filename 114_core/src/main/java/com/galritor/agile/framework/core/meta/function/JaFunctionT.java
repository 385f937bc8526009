/*
 * Action with no arguments or result that may throw any Throwable.
 */
package com.galritor.agile.framework.core.meta.function;

@FunctionalInterface
public interface JaFunctionT {

    void apply() throws Throwable;
}
