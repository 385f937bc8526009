/*
 * Prunes a JSON-like map in place, removing every key whose value Spring's ObjectUtils.isEmpty
 * treats as empty, and recursing into nested maps and lists of maps.
 */
package com.drarenor.athena.ania.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.ObjectUtils;

public class NullValueHandleUtils {


    public static void processNullValue(Map<String, Object> jsonValue){
        ArrayList<String> keyName = new ArrayList<>();
        for (Map.Entry<String, Object> entry : jsonValue.entrySet()) {
            if (ObjectUtils.isEmpty(entry.getValue())) {
                keyName.add(entry.getKey());
            } else if (entry.getValue() instanceof List) {
                // The list is non-empty here because empty lists were caught above; only its first
                // element decides whether the items are treated as maps.
                Object listOne = ((List<?>) entry.getValue()).get(0);
                if(listOne instanceof Map) {
                    for(Map<String, Object> item: (List<Map<String, Object>>)entry.getValue()){
                        processNullValue(item);
                    }
                }
            }else if(entry.getValue() instanceof Map){
                processNullValue((Map<String,Object>) entry.getValue());
            }
        }
        // Keys are removed after the loop because removing during entrySet iteration would break
        // the iterator; a nested map emptied by pruning stays, since emptiness is tested before
        // recursion.
        keyName.forEach(k->jsonValue.remove(k));
    }
}
