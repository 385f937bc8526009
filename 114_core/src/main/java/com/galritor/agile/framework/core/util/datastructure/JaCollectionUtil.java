/*
 * Emptiness checks for arrays, collections and maps that accept null and treat it as empty.
 */
package com.galritor.agile.framework.core.util.datastructure;

import java.util.Collection;
import java.util.Map;

public class JaCollectionUtil {

    private JaCollectionUtil() {
    }

    public static boolean isEmpty(Object[] array) {
        // The null test comes first, so a null array never reaches the length read.
        return null == array || 0 == array.length;
    }

    public static boolean isNotEmpty(Object[] array) {
        // Each isNotEmpty is the exact negation of its isEmpty overload, so null counts as not
        // "not empty".
        return !isEmpty(array);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
