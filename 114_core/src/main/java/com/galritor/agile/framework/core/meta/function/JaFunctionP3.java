/*
 * Action that takes three values and returns nothing.
 */
package com.galritor.agile.framework.core.meta.function;

@FunctionalInterface
public interface JaFunctionP3<P1, P2, P3> {

    void apply(P1 p1, P2 p2, P3 p3);
}
