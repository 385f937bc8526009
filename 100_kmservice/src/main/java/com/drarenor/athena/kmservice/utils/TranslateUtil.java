package com.drarenor.athena.kmservice.utils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Puts the texts of the caller's language into an object tree: every object with a "lang" map
 * ({field: {locale: text}}) gets its fields set to that locale's texts, down through fields,
 * collections and maps.
 */
public class TranslateUtil {

    /**
     * Objects nested deeper than 10 levels stay untranslated. The bound also ends recursion on
     * reference cycles.
     */
    private static final int MAX_DEPTH = 10;

    public static void dealLangRecusive(Object obj, String locale) {
        deal(obj, locale, 0);
    }

    @SuppressWarnings("unchecked")
    private static void deal(Object obj, String locale, int depth) {
        if (obj == null || locale == null || depth > MAX_DEPTH || ServiceUtils.isPrimitive(obj.getClass())) {
            return;
        }
        if (obj instanceof Collection) {
            for (Object item : (Collection<?>) obj) {
                deal(item, locale, depth + 1);
            }
            return;
        }
        if (obj instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) obj;
            Object lang = map.get("lang");
            // Entries are overwritten from lang first, so the walk below descends into the
            // translated values.
            if (lang instanceof Map) {
                ((Map<?, ?>) lang).forEach((k, v) -> {
                    // A locale with no text, or a null text, leaves the entry unchanged.
                    if (v instanceof Map && ((Map<?, ?>) v).get(locale) != null) {
                        map.put(String.valueOf(k), ((Map<?, ?>) v).get(locale));
                    }
                });
            }
            for (Object value : map.values()) {
                deal(value, locale, depth + 1);
            }
            return;
        }
        try {
            Field langField = null;
            for (Field field : ServiceUtils.getFields(obj.getClass())) {
                field.setAccessible(true);
                if ("lang".equals(field.getName())) {
                    langField = field;
                } else {
                    // Nested objects are translated before this object's own fields. The lang
                    // field itself is not walked.
                    deal(field.get(obj), locale, depth + 1);
                }
            }
            Object lang = langField == null ? null : langField.get(obj);
            if (lang instanceof Map) {
                for (Field field : ServiceUtils.getFields(obj.getClass())) {
                    Object texts = ((Map<?, ?>) lang).get(field.getName());
                    // Only String fields take a translation, and only when the locale's text is a
                    // String.
                    if (texts instanceof Map && ((Map<?, ?>) texts).get(locale) instanceof String && field.getType() == String.class) {
                        field.set(obj, ((Map<?, ?>) texts).get(locale));
                    }
                }
            }
        } catch (IllegalAccessException | RuntimeException e) {
            // fields of JDK or library types that cannot be opened are left as they are
        }
    }
}
