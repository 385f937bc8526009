package com.drarenor.athena.apimgmt.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CollUtils {

    /**
     * The non-null, distinct values of the mapper over the collection; an empty list for null.
     */
    public static <T, R> List<R> map(Collection<T> pCollection, Function<T, R> pMapper) {
        if (pCollection == null) {
            return Collections.emptyList();
        }
        // Keeps the order of first appearance, e.g. mapping to [a, null, a, b] gives [a, b].
        return pCollection.stream().map(pMapper).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }
}
