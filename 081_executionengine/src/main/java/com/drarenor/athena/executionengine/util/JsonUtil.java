/*
 * Thin fastjson wrappers for writing objects to JSON and parsing text into objects and lists.
 */
package com.drarenor.athena.executionengine.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

public class JsonUtil {

    /**
     * Circular reference detection is off, so an object reached twice is written out in full each
     * time rather than as a $ref.
     */
    public static String getJsonString(Object object) {
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * Gives null for null or empty text; the typed and list variants parse the same way into the
     * given class.
     */
    public static JSONObject getObject(String json) {
        return JSON.parseObject(json);
    }

    public static <T> T getObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static JSONArray getList(String json) {
        return JSON.parseArray(json);
    }

    public static <T> List<T> getList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
