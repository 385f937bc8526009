package com.galritor.agile.framework.meta.handler;

/**
 * Uniform view of a remote result envelope.
 */
public interface JaResultParseHandler<T> {

    /**
     * Boxed, so callers must handle null as well as true and false.
     */
    Boolean success();

    String code();

    String message();

    T data();
}
