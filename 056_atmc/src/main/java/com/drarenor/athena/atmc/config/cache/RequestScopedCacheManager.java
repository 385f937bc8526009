/*
 * Provides the primary Spring CacheManager, which keeps caches separately for each thread.
 * getCache returns a new ConcurrentMapCache on every call unless supportCache has run on the same
 * thread. Once it has, each name maps to one cache, which is kept and reused. clearCaches drops
 * the flag and the map, so callers should pair supportCache with clearCaches on the same thread,
 * especially on pooled threads.
 */
package com.drarenor.athena.atmc.config.cache;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCache;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component(value = "requestScopedCacheManager")
@Primary
public class RequestScopedCacheManager implements CacheManager {

    private final static Logger log = LoggerFactory.getLogger(RequestScopedCacheManager.class);

    /**
     * withInitial builds an empty map the first time each thread reads it, and again after remove.
     */
    private ThreadLocal<Map<String, Cache>> requestCacheThreadLocal =  ThreadLocal.withInitial(() -> new ConcurrentHashMap<>());

    /**
     * This stays unset (null) until supportCache runs, so caching is off by default.
     */
    private ThreadLocal<Boolean> requestCacheSupportThreadLocal = new ThreadLocal<>();

    @Override
    public Cache getCache(String name) {
        log.info("线程{}getCache：{}",Thread.currentThread().getId(), name);
        // Boolean.TRUE.equals treats the unset null flag as false without throwing.
        boolean useCache =  Boolean.TRUE.equals(requestCacheSupportThreadLocal.get());

        Map<String, Cache> cacheMap = requestCacheThreadLocal.get();
        Cache cache = cacheMap.get(name);
        if(Objects.isNull(cache)){
            // With caching off, every call gets a fresh empty cache, so no entry outlives that
            // single call.
            cache = createCache(name);
            // only keep the cache for the current thread when caching was enabled
            if(useCache){
                cacheMap.put(name, cache);
            }

        }
        return cache;
    }

    private Cache createCache(String name) {
        return new ConcurrentMapCache(name);
    }

    @Override
    public Collection<String> getCacheNames() {
        // Lists only caches kept for this thread; it is empty while caching is off.
        return requestCacheThreadLocal.get().keySet();
    }

    public void clearCaches(){
        Map<String, Cache> cacheMap = requestCacheThreadLocal.get();
        if(MapUtils.isNotEmpty(cacheMap)){
            cacheMap.clear();
        }

        // Removing both values makes the thread's next use start with caching off and a new empty
        // map.
        requestCacheSupportThreadLocal.remove();
        requestCacheThreadLocal.remove();
    }

    public void supportCache(){
        // The flag affects only the calling thread.
        requestCacheSupportThreadLocal.set(true);
    }

}
