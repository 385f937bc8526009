/*
 * Gives null-safe JSON defaults: a null JSONObject becomes a new empty one, and a non-null one is
 * returned as the same instance.
 */
package com.drarenor.athena.cdme.core.util;

import com.alibaba.fastjson.JSONObject;

public final class ServiceResponseUtil {

    private ServiceResponseUtil() {
    }

    /**
     * 为空时给空对象
     */
    public static JSONObject checkObjEmpty(JSONObject object) {
        return object == null ? new JSONObject() : object;
    }
}
