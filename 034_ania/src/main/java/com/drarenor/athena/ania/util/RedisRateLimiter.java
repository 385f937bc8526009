/*
 * Keeps a fixed-window counter per IP in Redis. The first increment of ip:<ip> starts an expiry of
 * interval seconds, and a call passes while the count is at most limit, so with limit 3 the fourth
 * call in a window fails.
 */
package com.drarenor.athena.ania.util;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;

@Configuration
public class RedisRateLimiter {

    @Autowired
    private RedisTemplate redisTemplate;

    public boolean isAllowed(String ip, int limit, int interval) {
        String key = "ip:" + ip;
        Long count = redisTemplate.opsForValue().increment(key);
        if (count == 1) {
            redisTemplate.expire(key, Duration.ofSeconds(interval));
        }
        return count <= limit;
    }
}
