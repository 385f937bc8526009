/*
 * Deletes the Redis keys that match glob patterns, one pattern at a time, and reports the total
 * number removed.
 */
package com.drarenor.athena.agiledataquery.cache;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class CacheService implements ICacheService {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /** deletes the Redis keys matching any of the patterns; answers how many went */
    @Override
    public Object deleteWithPattern(List<String> patterns) {
        long deleted = 0;
        for (String pattern : patterns) {
            // KEYS scans the whole keyspace for each pattern; patterns that match nothing are
            // skipped.
            Set<String> keys = stringRedisTemplate.keys(pattern);
            if (keys != null && !keys.isEmpty()) {
                Long count = stringRedisTemplate.delete(keys);
                // A null delete count adds nothing, and the total comes back as text, for example
                // "3".
                deleted += count == null ? 0 : count;
            }
        }
        return String.valueOf(deleted);
    }
}
