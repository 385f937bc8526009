/*
 * Process-wide key/value store for framework properties, backed by a concurrent map. Values are
 * stored as arbitrary objects and converted on read through toString(), so typed getters parse the
 * string form, and each getter with a default substitutes it only when the key is absent.
 */
package com.galritor.agile.framework.core.config;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class JaProperty {

    private JaProperty() {
    }

    /**
     * ConcurrentHashMap rejects null keys and null values, so get(null) and put with a null value
     * throw NullPointerException.
     */
    private final static Map<String, Object> PropertyMap = new ConcurrentHashMap<>();

    public static String get(String name) {
        Object oValue = PropertyMap.get(name);
        return null == oValue ? null : oValue.toString();
    }

    public static String get(String name, String defaultValue) {
        return Optional.ofNullable(get(name)).orElse(defaultValue);
    }

    public static Boolean getBoolean(String name) {
        Object oValue = PropertyMap.get(name);
        // Anything other than a case-insensitive "true" parses as false rather than failing.
        return null == oValue ? null : Boolean.valueOf(Boolean.parseBoolean(oValue.toString()));
    }

    public static Boolean getBoolean(String name, Boolean defaultValue) {
        return Optional.ofNullable(getBoolean(name)).orElse(defaultValue);
    }

    public static Integer getInteger(String name) {
        Object oValue = PropertyMap.get(name);
        // A stored value such as "abc" throws NumberFormatException here; the default overload
        // does not catch it, because the default only replaces a missing key.
        return null == oValue ? null : Integer.valueOf(Integer.parseInt(oValue.toString()));
    }

    public static Integer getInteger(String name, Integer defaultValue) {
        return Optional.ofNullable(getInteger(name)).orElse(defaultValue);
    }

    public static Long getLong(String name) {
        Object oValue = PropertyMap.get(name);
        // Works for any stored type whose text is numeric: an Integer 42 put earlier reads back as
        // 42L.
        return null == oValue ? null : Long.valueOf(Long.parseLong(oValue.toString()));
    }

    public static Long getLong(String name, Long defaultValue) {
        return Optional.ofNullable(getLong(name)).orElse(defaultValue);
    }

    public static void put(String name, Object value) {
        PropertyMap.put(name, value);
    }

    /**
     * Returns the live map, so callers' writes and removals go straight into the shared store.
     */
    public static Map<String, Object> getPropertyMap() {
        return PropertyMap;
    }
}
