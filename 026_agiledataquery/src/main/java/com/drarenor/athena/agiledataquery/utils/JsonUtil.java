/*
 * Thin static wrappers over fastjson: serialize any object, or parse a JSON string into a class
 * or, through TypeReference, into a generic type such as a typed list.
 */
package com.drarenor.athena.agiledataquery.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class JsonUtil {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> T toObject(String json, TypeReference<T> type) {
        return JSON.parseObject(json, type);
    }
}
