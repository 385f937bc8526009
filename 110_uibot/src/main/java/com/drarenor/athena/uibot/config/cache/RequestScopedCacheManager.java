/*
 * Serves Spring Cache lookups from maps held per thread. Each thread gets its own name-to-cache
 * map, a cache is made the first time its name is requested, and clearCaches drops the thread's
 * whole map so the next lookup starts empty.
 */
package com.drarenor.athena.uibot.config.cache;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.stereotype.Component;

/**
 * 请求级缓存: 每个线程一份，请求结束时由 RequestScopeHandlerInterceptor 清空
 */
@Component("requestScopedCacheManager")
public class RequestScopedCacheManager implements CacheManager {

    private static final ThreadLocal<Map<String, Cache>> THREAD_CACHES = ThreadLocal.withInitial(ConcurrentHashMap::new);

    @Override
    public Cache getCache(String name) {
        return THREAD_CACHES.get().computeIfAbsent(name, key -> new ConcurrentMapCache(key, false));
    }

    @Override
    public Collection<String> getCacheNames() {
        // Returns the live key set of this thread's map, so it lists only the caches this thread
        // has requested.
        return THREAD_CACHES.get().keySet();
    }

    public void clearCaches() {
        THREAD_CACHES.remove();
    }
}
