package com.galritor.agile.framework.meta.adapter;

import com.galritor.agile.framework.core.dapper.log.JaMDC;

/**
 * Entry point of the meta layer into the core context.
 */
public class JaCoreAdapter {

    private JaCoreAdapter() {
    }

    /**
     * Null when the current context has no trace id set.
     */
    public static String getTraceId() {
        return JaMDC.get();
    }
}
