/*
 * Builds string keys from an object's field values. A Map is read directly, and any other object
 * is first serialized to JSON with fastjson and parsed back into a map. One overload joins several
 * fields with "__"; the other returns a single field's value as text.
 */
package com.drarenor.athena.datamap.engine.service.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class Mutil {

    public static String uniKey(Object obj, List<String> unikeys) {
        // A null object or a null key list gives null; an empty key list gives an empty string.
        if (obj == null || unikeys == null) {
            return null;
        }
        Map map = null;
        if (obj instanceof Map) {
            map = (Map) obj;
        } else {
            // Because of the JSON round trip, field names must match fastjson's serialized
            // property names.
            map = JSON.parseObject(JSON.toJSONString(obj));
        }

        // 从唯一字段名获取 唯一字段值
        StringJoiner joiner = new StringJoiner("__");
        for (String key : unikeys) {
            Object value = map.get(key);
            if (null == value) {
                // A missing or null field adds an empty segment: keys [a, b] on {a: 1} yield
                // "1__".
                value = "";
            }
            joiner.add(value.toString());
        }
        return joiner.toString();

    }

    public static String uniKey(Object obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        Map map = null;
        if (obj instanceof Map) {
            map = (Map) obj;
        } else {
            map = JSON.parseObject(JSON.toJSONString(obj));
        }

        // 从唯一字段名获取 唯一字段值
        Object value = map.get(key);
        // Unlike the list overload, a missing or null value here yields null rather than an empty
        // string.
        if (null != value) {
            return value.toString();
        }

        return null;

    }





}
