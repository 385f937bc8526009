/*
 * Takes one value and returns nothing, so any matching lambda can implement it.
 */
package com.galritor.agile.framework.meta.function;

@FunctionalInterface
public interface JaFunctionP<P> {

    void apply(P p);
}
