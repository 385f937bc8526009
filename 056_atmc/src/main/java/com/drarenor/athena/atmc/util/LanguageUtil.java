/*
 * Localizes objects in place through reflection. An object may carry a field named lang that maps
 * field names to maps of locale to value. processLocaleLanguage writes the value for the requested
 * locale into the field of the same name. getLanguageValue does the two-level lookup, and
 * findField walks up the class hierarchy.
 */
package com.drarenor.athena.atmc.util;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * LanguageUtil
 */
public class LanguageUtil {

    private static final String LANG_FIELD = "lang";

    private LanguageUtil() {
    }

    /**
     * lang is keyed by field name, then by locale.
     */
    public static Object getLanguageValue(Map<String, ? extends Map<String, ?>> lang, String field, String locale) {
        // A null map, an unknown field or a missing locale all give null.
        if (lang == null || lang.get(field) == null) {
            return null;
        }
        return lang.get(field).get(locale);
    }

    /**
     * Replaces each field named in an object's lang map by its value for the locale.
     */
    public static void processLocaleLanguage(List<?> list, String locale) throws IllegalAccessException {
        if (list == null) {
            return;
        }
        for (Object item : list) {
            if (item == null) {
                continue;
            }
            // Objects with no lang field anywhere in their class chain are left untouched.
            Field langField = findField(item.getClass(), LANG_FIELD);
            if (langField == null) {
                continue;
            }
            langField.setAccessible(true);
            // The lang field must hold a Map of Maps, or this cast fails with ClassCastException.
            Map<String, ? extends Map<String, ?>> lang = (Map<String, ? extends Map<String, ?>>) langField.get(item);
            if (lang == null) {
                continue;
            }
            // The keys of lang name the target fields, so lang may name fields other than itself,
            // but not lang itself usefully.
            for (String name : lang.keySet()) {
                Object value = getLanguageValue(lang, name, locale);
                Field field = findField(item.getClass(), name);
                // A value is written only when the field exists and its type accepts it. For
                // example, lang {title: {zh_CN: "审核"}} with locale zh_CN sets a String title to
                // 审核. Primitive fields never pass isInstance and are never written.
                if (value != null && field != null && field.getType().isInstance(value)) {
                    field.setAccessible(true);
                    field.set(item, value);
                }
            }
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        // The search stops before Object, so fields from superclasses are found. When a subclass
        // redeclares a name, its own field is the one found.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
