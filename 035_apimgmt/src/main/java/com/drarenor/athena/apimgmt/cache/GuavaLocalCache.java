/*
 * Keeps one in-memory Guava cache from string keys to string lists, held by a Spring component so
 * every class that injects it shares it. Entries expire five minutes after writing, at most 100
 * are kept, and statistics are recorded.
 */
package com.drarenor.athena.apimgmt.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
public class GuavaLocalCache {


    // 初始化 Guava Cache
    private final Cache<String, List<String>> cache = CacheBuilder.newBuilder()
            .initialCapacity(10) // 初始容量/桶
            .maximumSize(100) // 最大容量
            .concurrencyLevel(50) // 并发量
            .expireAfterWrite(5, TimeUnit.MINUTES) // 写入缓存后5分钟过期
            .recordStats() // 开启统计
            .build();


    public Cache<String, List<String>> getCache() {
        return cache;
    }
}
