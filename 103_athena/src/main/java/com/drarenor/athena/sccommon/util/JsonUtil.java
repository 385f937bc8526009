/*
 * Wraps fastjson parsing and serialization in static helpers. The ByOrder variants enable
 * OrderedField, so parsed objects keep the key order of the source text. parse accepts text that
 * may or may not be JSON. The key-based helpers parse once to a JSONObject, then convert a single
 * member to the requested type.
 */
package com.drarenor.athena.sccommon.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

/**
 * Json Util
 */
public final class JsonUtil {

    //Construction method
    private JsonUtil() {
    }

    public static <T> T getObject(String jsonText, Class<T> clazz) {
        return com.alibaba.fastjson.JSON.parseObject(jsonText, clazz);
    }

    public static <T> T getObjectByOrder(String jsonText, Class<T> clazz){
        return com.alibaba.fastjson.JSON.parseObject(jsonText,clazz,Feature.OrderedField);
    }

    public static JSONObject getObjectByOrder(String jsonText) {
        return com.alibaba.fastjson.JSON.parseObject(jsonText,Feature.OrderedField);
    }

    public static JSONObject getObject(String jsonText) {
        return com.alibaba.fastjson.JSON.parseObject(jsonText);
    }

    /**
     * 如果是json字符串則解析, 如果不是則直接返回
     */
    public static Object parse(String json) {
        if (json == null) {
            return null;
        }
        // Text the validator rejects, such as a bare word, is returned unchanged. Callers
        // therefore get a String, a parsed value or null.
        if (com.alibaba.fastjson.JSONValidator.from(json).validate()) {
            return com.alibaba.fastjson.JSON.parse(json);
        }
        return json;
    }

    public static <T> T parseObject(String text, TypeReference<T>  type) {
        return com.alibaba.fastjson.JSON.parseObject(text,type);
    }

    /**
     * Get object by key
     */
    public static <T> T getObjectByKey(String data, String key, Class<T> cls) {
        // The whole text is parsed, then only the member under key is converted to cls.
        return getObject(data, JSONObject.class).getObject(key, cls);
    }

    public static String getJsonString(Object object) {
        return com.alibaba.fastjson.JSON.toJSONString(object);
    }

    public static String getJsonString(Object object,SerializerFeature feature) {
        return com.alibaba.fastjson.JSON.toJSONString(object, feature);
    }

    public static <T> List<T> getList(String jsonStr,Class<T>clazz) {
        return com.alibaba.fastjson.JSON.parseArray(jsonStr,clazz);
    }

    public static JSONArray getList(String jsonStr) {
        return com.alibaba.fastjson.JSON.parseArray(jsonStr);
    }


    /**
     * Get list of object by key
     */
    public static <T> List<T> getListByKey(String data, String key, Class<T> cls) {
        // The member under key must be a JSON array, and each of its elements is converted to cls.
        return getObject(data, JSONObject.class).getJSONArray(key).toJavaList(cls);
    }

    /**
     * Get list of object by key
     */
    public static <T> List<T> getListByKey(JSONObject data, String key, Class<T> cls) {
        return data.getJSONArray(key).toJavaList(cls);
    }

}
