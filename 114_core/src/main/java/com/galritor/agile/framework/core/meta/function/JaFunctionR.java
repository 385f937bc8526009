/*
 * Function with no arguments that returns one value of type R.
 */
package com.galritor.agile.framework.core.meta.function;

@FunctionalInterface
public interface JaFunctionR<R> {

    R apply();
}
