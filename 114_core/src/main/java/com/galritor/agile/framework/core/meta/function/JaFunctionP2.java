/*
 * Action that takes two values and returns nothing.
 */
package com.galritor.agile.framework.core.meta.function;

@FunctionalInterface
public interface JaFunctionP2<P1, P2> {

    void apply(P1 p1, P2 p2);
}
