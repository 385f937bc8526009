/*
 * Action that takes one value and returns nothing.
 */
package com.galritor.agile.framework.core.meta.function;

@FunctionalInterface
public interface JaFunctionP<P> {

    void apply(P p);
}
