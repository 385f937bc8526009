/*
 * Converts a fastjson JSONArray into a typed List, coercing each element to the requested class
 * one at a time.
 */
package com.drarenor.athena.ania.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FastJsonUtils {

    /**
     * JSONArray 转成 List
     *
     * @param jsonArray jsonArray
     * @param clazz     clazz
     * @param <T>       泛型
     * @return 结果
     */
    public static <T> List<T> toList(JSONArray jsonArray, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        // A null or empty array gives a new empty list rather than null.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return result;
        }
        for (Object o : jsonArray) {
            // Null elements are kept so that result indexes match the array.
            if (o == null) {
                result.add(null);
                continue;
            }
            // Elements already of the target type are only cast, so a String element with clazz
            // String stays as is instead of being parsed as JSON.
            if (clazz.isAssignableFrom(o.getClass())) {
                result.add(clazz.cast(o));
                continue;
            }
            if (o instanceof JSONObject) {
                result.add(((JSONObject) o).toJavaObject(clazz));
                continue;
            }
            if (o instanceof String) {
                result.add(JSONObject.parseObject((String) o, clazz));
                continue;
            }
            // Anything else, such as a number or a nested array, is serialized to JSON text and
            // parsed back into clazz.
            result.add(JSONObject.parseObject(JSONObject.toJSONString(o), clazz));
        }
        return result;
    }

}
