/*
 * Resolves localized values in a JSON tree: any object holding a "lang" map has its listed fields
 * overwritten with the value for one language code, and the "lang" entry is then removed.
 * replaceLang walks the tree breadth-first with a queue. It feeds nested objects in through
 * processJsonArray and processList and calls a replaceLangNode overload for each lang node found.
 * The generic overload turns a Java object into such a tree, runs the same walk and converts the
 * result back.
 */
package com.drarenor.athena.ania.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LangExtractor {
    // 替换lang节点的核心方法，不依赖spring
    public static void replaceLang(JSONObject jsonObject, String lang) {
        // 使用Deque作为队列逐层遍历
        Deque<JSONObject> queue = new LinkedList<>();
        queue.add(jsonObject);

        while (!queue.isEmpty()) {
            JSONObject current = queue.poll();

            // 遍历当前对象的所有属性
            Iterator<String> it = new ArrayList<>(current.keySet()).iterator();
            List<String> keysToRemove = new ArrayList<>();

            while (it.hasNext()) {
                String key = it.next();
                Object value = current.get(key);

                // JSONObject is itself a Map, so it is tested first for the JSONObject overload to
                // be chosen.
                if ("lang".equals(key)) {
                    // 处理lang节点
                    if (value instanceof JSONObject) {
                        // Writing into current while iterating a copy of its keys: existing keys
                        // are overwritten in place, and a key that is not already present is added
                        // without being visited in this pass.
                        replaceLangNode(current, (JSONObject) value, lang);
                    } else if (value instanceof Map) {
                        // Plain maps use the Map overload, which accepts any Map sub-value and
                        // stores the translation as is instead of as a String.
                        replaceLangNode(current, (Map<String, Object>) value, lang);
                    }
                    // The lang key is dropped even when its value is not a map, and only after the
                    // key loop ends.
                    keysToRemove.add("lang"); // 标记删除
                } else {
                    // 根据value类型处理不同集合
                    if (value instanceof JSONObject) {
                        queue.add((JSONObject) value);
                    } else if (value instanceof JSONArray) {
                        // JSONArray is tested before List because it is also a List; only
                        // processList queues plain Map items.
                        processJsonArray((JSONArray) value, queue);
                    } else if (value instanceof List) {
                        processList((List<?>) value, queue);
                    }
                }
            }

            // 删除标记的lang节点
            for (String removeKey : keysToRemove) {
                current.remove(removeKey);
            }
        }
    }

    // 处理JSONArray类型的方法
    private static void processJsonArray(JSONArray arr, Deque<JSONObject> queue) {
        // Nested arrays are flattened recursively; plain Map items and scalars in a JSONArray are
        // not queued, so lang nodes inside them stay untouched.
        for (int i = 0; i < arr.size(); i++) {
            Object item = arr.get(i);
            if (item instanceof JSONObject) {
                queue.add((JSONObject) item);
            } else if (item instanceof JSONArray) {
                processJsonArray((JSONArray) item, queue);
            }
        }
    }

    // 处理List类型的方法
    private static void processList(List<?> list, Deque<JSONObject> queue) {
        // A plain Map item is wrapped in a new JSONObject so it can be queued like any other
        // object.
        for (Object item : list) {
            if (item instanceof JSONObject) {
                queue.add((JSONObject) item);
            } else if (item instanceof Map) {
                // 转换Map为JSONObject再处理
                queue.add(new JSONObject((Map<String, Object>) item));
            } else if (item instanceof JSONArray) {
                processJsonArray((JSONArray) item, queue);
            } else if (item instanceof List) {
                processList((List<?>) item, queue);
            }
        }
    }

    // 替换lang节点的重载方法 - 处理JSONObject类型
    private static void replaceLangNode(JSONObject jsonObject, JSONObject langNode, String lang) {
        // Only sub-values that are JSONObject are considered, and the translation is stored via
        // getString, so a number or object becomes its string form.
        for (String subKey : langNode.keySet()) {
            Object subVal = langNode.get(subKey);
            if (subVal instanceof JSONObject) {
                JSONObject subObj = (JSONObject) subVal;
                if (subObj.containsKey(lang)) {
                    jsonObject.put(subKey, subObj.getString(lang));
                    System.out.println();
                }
            }
        }
    }

    // 替换lang节点的重载方法 - 处理Map类型
    private static void replaceLangNode(JSONObject jsonObject, Map<String, Object> langMap, String lang) {
        for (Map.Entry<String, Object> entry : langMap.entrySet()) {
            String subKey = entry.getKey();
            Object subVal = entry.getValue();
            if (subVal instanceof Map) {
                Map<String, Object> subObjMap = (Map<String, Object>) subVal;
                if (subObjMap.containsKey(lang)) {
                    jsonObject.put(subKey, subObjMap.get(lang));
                }
            }
        }
    }

    /**
     * 一个增强工具方法：可以直接处理Java对象，而无需自己手动转换为JSONObject。
     */
    public static <T> T replaceLang(T obj, String lang) {
        if (obj == null) {
            return null;
        }
        // JSON.toJSON must return a JSONObject here, so obj has to serialize to a JSON object; a
        // String or collection fails this cast.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(obj);
        replaceLang(jsonObject, lang);
        // The result is rebuilt as obj's runtime class from the edited tree, so callers must use
        // the return value.
        return JSON.toJavaObject(jsonObject, (Class<T>) obj.getClass());
    }
}
