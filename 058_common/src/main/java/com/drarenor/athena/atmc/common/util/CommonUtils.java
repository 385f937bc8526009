/*
 * Turns the JSON card info of one activity into a map from each field name to its distinct string
 * values.
 */
package com.drarenor.athena.atmc.common.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.apache.commons.lang3.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * CommonUtils
 */
public class CommonUtils {

    /**
     * activityMessage: {"activityId": {"field": ["value", ...]}}; null when the activity has no entry
     */
    public static Map<String, Set<String>> getCardInfoMap(String activityMessage, Long activityId) {
        // A blank message or a null id returns null, the same result as an activity with no entry.
        if (StringUtils.isBlank(activityMessage) || null == activityId) {
            return null;
        }
        // The activity id is looked up as a string key; malformed JSON makes fastjson throw.
        JSONObject cardInfo = JSONObject.parseObject(activityMessage).getJSONObject(String.valueOf(activityId));
        if (null == cardInfo) {
            return null;
        }
        Map<String, Set<String>> cardInfoMap = new LinkedHashMap<>();
        for (String key : cardInfo.keySet()) {
            Object value = cardInfo.get(key);
            Set<String> values = new LinkedHashSet<>();
            // Example: {"7":{"f":["a","a",1],"g":5,"h":null}} with id 7 gives f=[a,1], g=[5] and
            // h=[]. Array items pass through String.valueOf, and duplicates collapse in the
            // LinkedHashSet.
            if (value instanceof JSONArray) {
                ((JSONArray) value).forEach(item -> values.add(String.valueOf(item)));
            } else if (null != value) {
                values.add(String.valueOf(value));
            }
            cardInfoMap.put(key, values);
        }
        return cardInfoMap;
    }
}
