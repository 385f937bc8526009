package com.galritor.agile.framework.core.context;

import java.util.Map;

/**
 * Link carried as string key/value pairs, e.g. HTTP headers.
 */
public interface JaMapContextLink<C> extends JaContextLink<Map<String, String>, Map<String, String>, C> {

    /**
     * Null values are skipped, so this never writes a key with a null value.
     */
    default void transmit(Map<String, String> target, String key, String value) {
        if (null != value) {
            target.put(key, value);
        }
    }
}
