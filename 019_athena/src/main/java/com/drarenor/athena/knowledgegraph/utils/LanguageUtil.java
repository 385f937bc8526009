/*
 * Works in place on the object and on each element of a collection, nested collections included.
 */
package com.drarenor.athena.knowledgegraph.utils;

import cn.hutool.core.bean.BeanUtil;

import java.util.Collection;
import java.util.Map;

/**
 * Replaces translatable field values with the caller's language taken from the object's "lang"
 * map ({field: {locale: text}}).
 */
public class LanguageUtil {

    public static void processLocaleLanguage(Object obj, String locale) throws IllegalAccessException, NoSuchFieldException {
        // A null object or locale leaves everything untouched.
        if (obj == null || locale == null) {
            return;
        }
        if (obj instanceof Collection) {
            for (Object item : (Collection<?>) obj) {
                processLocaleLanguage(item, locale);
            }
            return;
        }
        // Maps give their "lang" entry; other objects give their lang field through hutool's
        // BeanUtil.
        Object lang = obj instanceof Map ? ((Map<?, ?>) obj).get("lang") : BeanUtil.getFieldValue(obj, "lang");
        if (!(lang instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) lang).entrySet()) {
            // Skips lang entries whose value is not a per-locale map.
            if (!(entry.getValue() instanceof Map)) {
                continue;
            }
            // Example: lang {title: {zh_TW: T}} with locale zh_TW writes T into title. Fields
            // without that locale keep their original value.
            Object text = ((Map<?, ?>) entry.getValue()).get(locale);
            if (text != null) {
                BeanUtil.setFieldValue(obj, String.valueOf(entry.getKey()), text);
            }
        }
    }
}
