/*
 * Parses JSON with one shared Gson into the generic type a TypeToken carries, such as
 * List<String>.
 */
package com.drarenor.athena.kmservice.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }
}
