/*
 * Thin static wrappers over fastjson for writing an object as JSON and reading one object or a
 * typed list back.
 */
package com.drarenor.athena.knowledgegraph.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtil {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> toList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
