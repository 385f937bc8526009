package com.drarenor.athena.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every helper accepts a null collection.
 */
public class CollUtils {

    /**
     * The non-null, distinct values of the mapper over the collection; an empty list for null.
     */
    public static <T, R> List<R> map(Collection<T> pCollection, Function<T, R> pMapper) {
        if (pCollection == null) {
            return Collections.emptyList();
        }
        // distinct keeps first-occurrence order, for example [b, null, a, b] -> [b, a].
        return pCollection.stream().map(pMapper).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }

    /**
     * Keyed by the key function in the collection's order; a later element replaces an earlier one with the same key.
     */
    public static <K, T> Map<K, T> toMap(Collection<T> pCollection, Function<T, K> pKeyMapper) {
        Map<K, T> map = new LinkedHashMap<>();
        if (pCollection != null) {
            // A null key is kept, because LinkedHashMap allows one.
            pCollection.forEach(item -> map.put(pKeyMapper.apply(item), item));
        }
        return map;
    }

    /**
     * All values of the mapper's streams, in order; an empty list for null.
     */
    public static <T, R> List<R> flatMap(Collection<T> pCollection, Function<T, Stream<R>> pMapper) {
        if (pCollection == null) {
            return Collections.emptyList();
        }
        return pCollection.stream().flatMap(pMapper).collect(Collectors.toList());
    }
}
