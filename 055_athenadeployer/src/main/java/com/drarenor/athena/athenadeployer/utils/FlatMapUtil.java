/*
 * Flattens nested maps in place into dotted keys, recursing into each child first. Example:
 * {"a":{"b":1,"c":{"d":2}},"e":3} becomes {"e":3,"a.b":1,"a.c.d":2}; an empty child removes its
 * key, and an existing dotted key is overwritten.
 */
package com.drarenor.athena.athenadeployer.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把嵌套的 Map 属性展开为以点分隔键的单层 Map（原地修改）
 */
public class FlatMapUtil {

    public static void flatten(Map<String, Object> map) {
        // Iterates a snapshot of the keys because the map changes inside the loop.
        for (String key : new ArrayList<>(map.keySet())) {
            Object value = map.get(key);
            if (value instanceof Map) {
                Map<String, Object> child = new LinkedHashMap<>();
                ((Map<?, ?>) value).forEach((k, v) -> child.put(String.valueOf(k), v));
                flatten(child);
                map.remove(key);
                child.forEach((k, v) -> map.put(key + "." + k, v));
            }
        }
    }
}
