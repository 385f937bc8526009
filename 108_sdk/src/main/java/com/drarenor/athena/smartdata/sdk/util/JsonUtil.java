/*
 * Wraps one shared Gson instance: toString serializes any object to JSON, and fromJsonMap parses a
 * JSON object into a string-keyed map.
 */
package com.drarenor.athena.smartdata.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Json 工具类
 *
 */
public class JsonUtil {
    // 序列化时保留null值的Gson实例
    private static Gson GSON_INSTANCE = new GsonBuilder().serializeNulls().create();


    public static String toString(Object src) {
        return GSON_INSTANCE.toJson(src);
    }

    public static Map<String,Object> fromJsonMap(String src) {
        // The TypeToken subclass keeps the generic map type at runtime; with Gson defaults, JSON
        // numbers come back as Double.
        Type type = new TypeToken<Map<String,Object>>(){}.getType();
        return GSON_INSTANCE.fromJson(src,type);
    }
}
