package com.drarenor.athena.executionengine.trans.util;

public class AnalysisUtils {

    /**
     * Drops the levels of a dotted key and keeps its last part.
     */
    public static String truncateKey(String key) {
        if (key == null) {
            return null;
        }
        // A key with no dot is returned whole, since lastIndexOf gives -1. "a.b.c" gives "c".
        return key.substring(key.lastIndexOf('.') + 1);
    }
}
