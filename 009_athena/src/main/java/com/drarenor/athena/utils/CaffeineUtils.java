/*
 * Static factories for in-memory Caffeine caches: one is bounded only by entry count, the other is
 * also bounded and drops entries a fixed time after each write.
 */
package com.drarenor.athena.utils;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.time.Duration;

public class CaffeineUtils {

    /**
     * initialCapacity only presizes storage; maximumSize caps how many entries are kept.
     */
    public static <K,V> Cache<K,V> buildLRU(int initialCapacity, int maximumSize) {

        return Caffeine.newBuilder()
                .initialCapacity(initialCapacity)
                .maximumSize(maximumSize)
                .build();
    }

    /**
     * The 1000-entry cap holds whatever the duration, so entries may be evicted before they
     * expire.
     */
    public static <K,V> Cache<K,V> buildExpire(Duration expireDuration) {

        return Caffeine.newBuilder()
                .initialCapacity(10)
                .maximumSize(1000)
                .expireAfterWrite(expireDuration)
                .build();
    }
}
