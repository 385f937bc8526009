/*
 * Converts between objects, maps and string lists with fastjson: objects pass through their JSON
 * form, maps are read back into typed objects, and loose input becomes a list of strings.
 */
package com.drarenor.athena.adt.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 对象转 Map(按 JSON 字段), null 得到空 Map
     */
    public static Map<String, Object> convertObjectToMap(Object obj) {
        if (Objects.isNull(obj)) {
            return new HashMap<>();
        }
        if (obj instanceof String) {
            // A String is taken as JSON text and parsed, not serialized as a string value.
            return JSON.parseObject((String) obj);
        }
        return (JSONObject) JSON.toJSON(obj);
    }

    public static <T> T mapToObject(Map<String, Object> map, Class<T> clazz) {
        if (Objects.isNull(map)) {
            return null;
        }
        // The map is wrapped so that fastjson maps its keys onto the fields of clazz.
        return new JSONObject(map).toJavaObject(clazz);
    }

    /**
     * 集合或逗号分隔的文本转字符串列表, null 得到空列表
     */
    public static List<String> objConvertListString(Object obj) {
        if (Objects.isNull(obj)) {
            return new ArrayList<>();
        }
        if (obj instanceof Collection) {
            // Null elements are dropped, and the rest become their String.valueOf text.
            return ((Collection<?>) obj).stream().filter(Objects::nonNull).map(String::valueOf).collect(Collectors.toList());
        }
        String text = String.valueOf(obj).trim();
        // Text that starts with a bracket, such as ["a","b"], is read as a JSON array; anything
        // else is split on commas.
        if (text.startsWith("[")) {
            return JSON.parseArray(text, String.class);
        }
        List<String> list = new ArrayList<>();
        // Each piece is trimmed and blank pieces are skipped, so the input " a, ,b " gives [a, b].
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }
}
