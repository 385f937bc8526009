package com.drarenor.athena.appcore.cache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Redis cache; a key is the caller's prefix followed by its key, or by
 * {@code Service.function(params)} for cached service calls.
 */
public class CacheManager {

    /**
     * Applies only to the cache calls that build the key from a service call and take no TTL of
     * their own.
     */
    private static final Duration DEFAULT_TTL = Duration.ofMinutes(30);

    private final StringRedisTemplate redisTemplate;

    public CacheManager(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * Keys are stored as "prefix + key", e.g. prefix "app:" and key "UserService.find(42)" give
     * "app:UserService.find(42)".
     */
    public Object get(String prefix, String key) {
        return redisTemplate.opsForValue().get(prefix + key);
    }

    public Object get(String prefix, String serviceName, String functionName, String params) {
        return get(prefix, formatKey(serviceName, functionName, params));
    }

    /**
     * The stored key is prefix + key with no separator, so the prefix must carry its own
     * delimiter.
     */
    public void cache(String prefix, String key, String value, Duration ttl) {
        redisTemplate.opsForValue().set(prefix + key, value, ttl);
    }

    public void cache(String prefix, String serviceName, String functionName, String params, String value) {
        cache(prefix, serviceName, functionName, params, value, DEFAULT_TTL);
    }

    public void cache(String prefix, String serviceName, String functionName, String params, String value, Duration ttl) {
        cache(prefix, formatKey(serviceName, functionName, params), value, ttl);
    }

    /**
     * Deletes every key under the prefix that matches the Redis glob pattern.
     */
    public void batchDelete(String prefix, String pattern) {
        // The pattern uses Redis glob syntax and is appended to the prefix, e.g. "app:" +
        // "UserService.*".
        Set<String> keys = redisTemplate.keys(prefix + pattern);
        // With no matching key no Redis call is sent.
        if (keys != null && !keys.isEmpty()) {
            redisTemplate.delete(keys);
        }
    }

    /**
     * Expires every key under the prefix that matches the pattern, {@code size} keys per Redis call
     * (all at once when size is null).
     */
    public void batchExpire(String prefix, String pattern, Long size) {
        Set<String> keys = redisTemplate.keys(prefix + pattern);
        if (keys == null || keys.isEmpty()) {
            return;
        }
        // Size null or not positive gives one call for all keys; a size above the key count is
        // capped, so the cast cannot overflow. With 250 keys and size 100 the calls carry 100, 100
        // and 50 keys.
        int batch = size == null || size <= 0 ? keys.size() : (int) Math.min(size, keys.size());
        List<String> part = new ArrayList<>(batch);
        for (String key : keys) {
            part.add(key);
            if (part.size() == batch) {
                redisTemplate.delete(part);
                part.clear();
            }
        }
        // Sends the remainder that did not fill a whole batch.
        if (!part.isEmpty()) {
            redisTemplate.delete(part);
        }
    }

    private String formatKey(String serviceName, String functionName, String params) {
        return String.format("%s.%s(%s)", serviceName, functionName, params);
    }
}
