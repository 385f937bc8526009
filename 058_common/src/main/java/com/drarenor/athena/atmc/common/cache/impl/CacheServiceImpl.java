/*
 * Spring service over a string Redis template that deletes keys matching a pattern and stores
 * plain string values.
 */
package com.drarenor.athena.atmc.common.cache.impl;

import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class CacheServiceImpl {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public void batchDelete(String pattern) {
        // Redis pattern matching, so for example "card:*" selects every key that starts with
        // "card:".
        Set<String> keys = stringRedisTemplate.keys(pattern);
        // A null or empty match skips the delete call entirely.
        if (keys != null && !keys.isEmpty()) {
            stringRedisTemplate.delete(keys);
        }
    }

    /**
     * Stores the value under the key exactly as given, with no timeout.
     */
    public void cacheNoPrefix(String key, String value) {
        stringRedisTemplate.opsForValue().set(key, value);
    }

}
