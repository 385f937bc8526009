/*
 * Static helpers for converting between JSON text and Java objects with Gson. All parsing and
 * compact output go through the Gson supplied by DWGsonProvider. The pretty methods use a
 * separately built Gson with indentation, a slash-style date format and a custom Map adapter, so
 * the two paths can render dates and maps differently. Each instance is created lazily on first
 * use and then shared by every caller.
 */
package com.drarenor.athena.bpm.common.util;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.athena.bpm.common.serializer.CustomObjectTypeAdapter;
import com.drarenor.athena.bpm.common.serializer.date.DateFormatStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * @desc: 描述: GsonUtils 序列化反序列化封装
 */
public class GsonUtils {

    /**
     * This configuration applies only to the pretty-printing instance; the compact instance takes
     * none of it.
     */
    private static GsonBuilder builder(){

        return new GsonBuilder()
                .setDateFormat(DateFormatStyle.SLASH_END_SECOND.getValue())
                .registerTypeAdapter(Map.class, new CustomObjectTypeAdapter());
    }
    /**
     * Holder classes defer building each Gson until first access. JVM class initialisation builds
     * each one exactly once, even under concurrent first calls.
     */
    private static class GsonHolder {
        private static final Gson INSTANCE = DWGsonProvider.getGson();
    }

    private static class PrettyGsonHolder {
        private static final Gson INSTANCE = builder().setPrettyPrinting().create();
    }

    private static Gson getGson() {
        return GsonUtils.GsonHolder.INSTANCE;
    }

    private static Gson getPrettyGson() {
        return PrettyGsonHolder.INSTANCE;
    }

    /**
     * toList: List<T> 反Json
     * @param json
     * @param listType
     * @param <T>
     * @return
     */
    static public <T> List<T> toList(String json, Type listType) {
        return getGson().fromJson(json, listType);
    }

    /**
     * Parses into an array class such as Foo[].class and wraps the result with Arrays.asList. The
     * list is fixed-size and backed by the array, so add and remove throw
     * UnsupportedOperationException.
     */
    static public <T> List<T> toList(String json, Class<T[]> clazz) {
        T[] arr = getGson().fromJson(json, clazz);
        return Arrays.<T>asList(arr);
    }

    /**
     * toObject: 指定Class反Json
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    static public <T> T toObject(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    /**
     * Use for generic targets, such as a TypeToken type for Map<String, Foo>, which a Class cannot
     * express.
     */
    static public <T> T toObject(String json, Type type) {
        return getGson().fromJson(json, type);
    }

    /**
     * toJson: List<T>转Json 不带格式
     * @param list
     * @return
     */
    static public String toJson(List<?> list) {
        return getGson().toJson(list);
    }

    /**
     * toPrettyJson List<T>转Json  带格式
     * @param list
     * @return
     */
    static public String toPrettyJson(List<?> list) {
        return getPrettyGson().toJson(list);
    }

    /**
     * toJson Object转Json  不带格式
     * @param obj
     * @return
     */
    static public String toJson(Object obj) {
        return getGson().toJson(obj);
    }
    static public String toPrettyJson(Object obj) {
        return getPrettyGson().toJson(obj);
    }


}
