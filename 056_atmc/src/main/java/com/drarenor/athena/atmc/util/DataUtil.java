/*
 * Copies a json-lib JSONObject into a plain HashMap.
 */
package com.drarenor.athena.atmc.util;

import net.sf.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * DataUtil
 */
public class DataUtil {

    public static Map jsonObject2Map(JSONObject jsonObject) {
        // A null argument gives a new empty map. Otherwise the result is a shallow copy, so nested
        // values are shared with the JSONObject.
        return null == jsonObject ? new HashMap() : new HashMap(jsonObject);
    }
}
