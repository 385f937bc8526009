/*
 * Guards that throw when a condition holds. The isTrue pair builds a RuntimeException from
 * suppliers, so the message and format arguments are only computed on failure. The I18n methods
 * throw a JaException that carries a code and its arguments. Each notNull overload reduces its
 * input to one boolean and passes it to isTrue or isTrueI18n.
 */
package com.galritor.agile.framework.core.util;

import com.galritor.agile.framework.core.meta.function.JaFunctionR;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.meta.exception.JaException;

import java.util.List;
import java.util.Map;

public class JaValidateUtil {
    private JaValidateUtil() {
    }

    /**
     * Throws when expression is true, not when it is false, so callers pass the failure condition,
     * such as null == t.
     */
    public static void isTrue(boolean expression, JaFunctionR<String> message) {
        if (expression) {
            throw new RuntimeException(message.apply());
        }
    }

    /**
     * The supplied list is spread into String.format, so a message "id %s missing" with the list
     * [7] yields "id 7 missing".
     */
    public static void isTrue(boolean expression, JaFunctionR<String> message, JaFunctionR<List<Object>> formatArgs) {
        if (expression) {
            throw new RuntimeException(String.format(message.apply(), formatArgs.apply().toArray()));
        }
    }

    public static <T> void notNull(T t, JaFunctionR<String> message) {
        isTrue(null == t, message);
    }

    /**
     * For a String the test is JaStringUtil.isEmpty rather than only null, and a String argument
     * selects this overload over the generic one.
     */
    public static void notNull(String s, JaFunctionR<String> message) {
        isTrue(JaStringUtil.isEmpty(s), message);
    }

    public static <T> void notNull(List<T> list, JaFunctionR<String> message) {
        isTrue(JaCollectionUtil.isEmpty(list), message);
    }

    public static <K, V> void notNull(Map<K, V> map, JaFunctionR<String> message) {
        isTrue(JaCollectionUtil.isEmpty(map), message);
    }

    public static <T> void notNull(T[] t, JaFunctionR<String> message) {
        isTrue(JaCollectionUtil.isEmpty(t), message);
    }

    public static void notNull(String s, JaFunctionR<String> message, JaFunctionR<List<Object>> formatArgs) {
        isTrue(JaStringUtil.isEmpty(s), message, formatArgs);
    }

    public static <T> void notNull(List<T> list, JaFunctionR<String> message, JaFunctionR<List<Object>> formatArgs) {
        isTrue(JaCollectionUtil.isEmpty(list), message, formatArgs);
    }

    public static <K, V> void notNull(Map<K, V> map, JaFunctionR<String> message, JaFunctionR<List<Object>> formatArgs) {
        isTrue(JaCollectionUtil.isEmpty(map), message, formatArgs);
    }

    public static <T> void notNull(T[] t, JaFunctionR<String> message, JaFunctionR<List<Object>> formatArgs) {
        isTrue(JaCollectionUtil.isEmpty(t), message, formatArgs);
    }

    /**
     * Nothing is formatted here; the code and the raw arguments are handed to JaException.
     */
    public static void isTrueI18n(boolean expression, String code, Object... codeFormatArgs) {
        if (expression) {
            throw new JaException(code, codeFormatArgs);
        }
    }

    public static <T> void notNullI18n(T t, String code, Object... codeFormatArgs) {
        isTrueI18n(null == t, code, codeFormatArgs);
    }

    public static void notNullI18n(String s, String code, Object... codeFormatArgs) {
        isTrueI18n(JaStringUtil.isEmpty(s), code, codeFormatArgs);
    }

    public static <T> void notNullI18n(List<T> list, String code, Object... codeFormatArgs) {
        isTrueI18n(JaCollectionUtil.isEmpty(list), code, codeFormatArgs);
    }
}
