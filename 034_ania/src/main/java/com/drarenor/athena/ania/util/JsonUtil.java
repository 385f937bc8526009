/*
 * Thin static wrappers that hand serialization and array parsing straight to fastjson's JSON
 * class, adding no settings of their own.
 */
package com.drarenor.athena.ania.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON conversion with fastjson.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}
