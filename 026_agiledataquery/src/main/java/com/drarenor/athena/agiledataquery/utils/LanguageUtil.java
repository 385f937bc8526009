/*
 * Rewrites objects in place. Collections recurse into their items and plain values stop at once.
 * Maps and beans copy each entry of their lang map in the given locale into the key or field of
 * the same name. Only maps then recurse into their own values, so fields nested inside a bean are
 * not visited.
 */
package com.drarenor.athena.agiledataquery.utils;

import cn.hutool.core.bean.BeanUtil;

import java.util.Collection;
import java.util.Map;

/**
 * Puts the caller's language into translatable fields, taken from the object's "lang" map
 * ({field: {locale: text}}); maps and lists are walked down.
 */
public class LanguageUtil {

    @SuppressWarnings("unchecked")
    public static void processLocaleLanguage(Object obj, String locale) {
        // Null input or a null locale leaves everything unchanged.
        if (obj == null || locale == null) {
            return;
        }
        if (obj instanceof Collection) {
            ((Collection<?>) obj).forEach(item -> processLocaleLanguage(item, locale));
            return;
        }
        boolean isMap = obj instanceof Map;
        // Strings, numbers, booleans and enums have no lang field, so they are skipped before any
        // reflection.
        if (!isMap && (obj instanceof CharSequence || obj instanceof Number || obj instanceof Boolean || obj.getClass().isEnum())) {
            return;
        }
        Object lang = isMap ? ((Map<String, Object>) obj).get("lang") : BeanUtil.getFieldValue(obj, "lang");
        if (lang instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) lang).entrySet()) {
                if (!(entry.getValue() instanceof Map)) {
                    continue;
                }
                // For lang {"title": {"en_US": "Order"}} and locale en_US, title becomes "Order";
                // entries without text for the locale keep their current value.
                Object text = ((Map<?, ?>) entry.getValue()).get(locale);
                if (text == null) {
                    continue;
                }
                if (isMap) {
                    ((Map<String, Object>) obj).put(String.valueOf(entry.getKey()), text);
                } else if (BeanUtil.hasSetter(obj.getClass())) {
                    try {
                        BeanUtil.setFieldValue(obj, String.valueOf(entry.getKey()), text);
                    } catch (RuntimeException ignored) {
                        // the bean has no such field
                    }
                }
            }
        }
        if (isMap) {
            ((Map<String, Object>) obj).forEach((key, value) -> {
                if (!"lang".equals(key)) {
                    processLocaleLanguage(value, locale);
                }
            });
        }
    }
}
