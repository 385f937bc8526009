/*
 * Function from a P to an R; note that the result type is listed first.
 */
package com.galritor.agile.framework.core.meta.function;

@FunctionalInterface
public interface JaFunctionRP<R, P> {

    R apply(P p);
}
