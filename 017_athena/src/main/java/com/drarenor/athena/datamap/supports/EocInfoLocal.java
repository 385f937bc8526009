package com.drarenor.athena.datamap.supports;

import java.util.Map;

/**
 * The EOC info (operation unit) of the current request thread.
 */
public class EocInfoLocal {

    private static final ThreadLocal<Map<String, Object>> EOC_INFO = new ThreadLocal<>();

    public static void setEocInfo(Map<String, Object> eocInfo) {
        EOC_INFO.set(eocInfo);
    }
}
