package com.galritor.agile.framework.core.meta;

/**
 * Ascending order value; lower runs first.
 */
public interface JaOrder {

    /**
     * Implementations that do not override share 0.
     */
    default int order() {
        return 0;
    }
}
