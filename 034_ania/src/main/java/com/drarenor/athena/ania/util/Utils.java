package com.drarenor.athena.ania.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Helpers for answering collection cards.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The value submitted for a text-collection card: one row whose schema field holds the text,
     * with the language it was written in.
     */
    public static JSONArray getReferencedValue(String schema, String text, String language) {
        JSONObject row = new JSONObject();
        // The schema string is the row's key and the text is its value, beside a fixed lang key.
        // The array always holds exactly one row.
        row.put(schema, text);
        row.put("lang", language);
        JSONArray value = new JSONArray();
        value.add(row);
        return value;
    }
}
