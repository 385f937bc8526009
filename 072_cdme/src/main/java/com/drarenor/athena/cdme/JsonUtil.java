package com.drarenor.athena.cdme;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collection;

/**
 * fastjson 读写
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String getJsonString(Object object, SerializerFeature... features) {
        return JSON.toJSONString(object, features);
    }

    public static JSONObject getObject(String text) {
        return JSON.parseObject(text);
    }

    public static <T> T getObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static JSON parse(String text) {
        return (JSON) JSON.parse(text);
    }

    public static JSONArray parseArray(String text) {
        return JSON.parseArray(text);
    }

    public static JSONArray getJsonArray(Collection<?> collection) {
        return (JSONArray) JSON.toJSON(collection);
    }
}
