package com.drarenor.athena.atmc.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ActivityUtils
 */
public class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Each configured check item comes back with the data size of the card as its value.
     */
    public static List<Map<String, Object>> getCheckItemsResult(List<Map<String, Object>> checkItems, Object size) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (checkItems == null) {
            return result;
        }
        for (Map<String, Object> checkItem : checkItems) {
            Map<String, Object> item = new HashMap<>(checkItem);
            item.put("value", size == null ? 0 : size);
            result.add(item);
        }
        return result;
    }

    /**
     * Counts the rows of one page data entry: a list gives its size, a map its own "size" value.
     */
    public static Object getCountItemsResult(Object pageData, boolean onlyCount) {
        Object count = 0;
        if (pageData instanceof Collection) {
            count = ((Collection<?>) pageData).size();
        } else if (pageData instanceof Map && ((Map<?, ?>) pageData).get("size") != null) {
            count = ((Map<?, ?>) pageData).get("size");
        } else if (pageData != null) {
            count = 1;
        }
        if (onlyCount) {
            return count;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("count", count);
        result.put("data", pageData);
        return result;
    }
}
