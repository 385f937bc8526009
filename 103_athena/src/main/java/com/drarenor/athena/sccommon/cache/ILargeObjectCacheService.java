package com.drarenor.athena.sccommon.cache;

/**
 * Keeps large values out of the workflow history by replacing them with a stored reference.
 */
public interface ILargeObjectCacheService {

    /**
     * Stores the value when it is large and returns its reference, otherwise returns the value.
     */
    String store(String value);

    /**
     * Returns the stored value for a reference, or the input itself when it is no reference.
     */
    String restore(String value);

    /**
     * store() for any object: it is kept as it is unless its JSON form is large.
     */
    Object convertObjectV2(Object value);
}
