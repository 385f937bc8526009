/*
 * Static wrappers around fastjson's parsing and serialization, turning JSON text into objects,
 * JSONObjects, lists, arrays or maps and back into strings. The key-based helpers first parse the
 * whole text as an object and then convert the value found under one key.
 */
package com.drarenor.athena.schedulemanager.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;
import java.util.Map;

public final class JsonUtil {

    private JsonUtil() {
    }

    public static <T> T getObject(String jsonText, Class<T> clazz) {
        return JSON.parseObject(jsonText, clazz);
    }

    public static JSONObject getObject(String jsonText) {
        return JSON.parseObject(jsonText);
    }

    /**
     * The empty feature array means fastjson parses with its default features only.
     */
    public static <T> T parseObject(String text, TypeReference<T> type) {
        return JSON.parseObject(text, type, new Feature[0]);
    }

    public static <T> T getObjectByKey(String data, String key, Class<T> cls) {
        return getObject(data, JSONObject.class)
                .getObject(key, cls);
    }

    public static String getJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static String getJsonString(Object object, SerializerFeature feature) {
        return JSON.toJSONString(object, feature);
    }

    public static <T> List<T> getList(String jsonStr, Class<T> clazz) {
        return JSON.parseArray(jsonStr, clazz);
    }

    public static JSONArray getList(String jsonStr) {
        return JSON.parseArray(jsonStr);
    }

    /**
     * The key must hold an array: a missing key gives null from getJSONArray, and the chained
     * toJavaList call then throws NullPointerException.
     */
    public static <T> List<T> getListByKey(String data, String key, Class<T> cls) {
        return getObject(data, JSONObject.class)
                .getJSONArray(key)
                .toJavaList(cls);

    }

    public static <T> List<T> getListByKey(JSONObject data, String key, Class<T> cls) {
        return data.getJSONArray(key)
                .toJavaList(cls);

    }

    /**
     * Uses the raw Map.class, so the result is cast unchecked to Map<String, Object>.
     */
    public static Map<String, Object> json2Map(String jsonStr) {
        return JSON.parseObject(jsonStr, Map.class);
    }
}
