/*
 * Rate-limits by key with a counter in Redis, using a Lua script run through the
 * StringRedisTemplate from RedisUtils so that the read, check and increment happen atomically.
 */
package com.drarenor.athena.ania.util;

import java.util.Collections;

import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 限流工具类
 */
public class LimitUtil {

    /**
     * 限流
     *
     * @param key   key
     * @param limit 限流次数
     * @return 是否允许
     */
    public static boolean isAllowed(String key, int limit) {
        // 使用Lua脚本确保原子性
        String luaScript = "local key = KEYS[1] " +
                "local limit = tonumber(ARGV[1]) " +
                "local current = redis.call('get', key) " +
                "if current and tonumber(current) >= limit then " +
                "return 0 " +
                "end " +
                "if current then " +
                "    redis.call('incr', key) " +
                "    if redis.call('ttl', key) < 0 then redis.call('expire', key, 1) end " +
                "else " +
                "    redis.call('set', key, 1) " +
                "    redis.call('expire', key, 1) " +
                "end " +
                "return 1";
        // The script counts calls per key in a window that starts with the first call and lasts
        // one second; once the count reaches limit, calls return 0 until the key expires. Example
        // with limit 3: calls one to three store 1, 2 and 3 and are allowed, the fourth sees 3 >=
        // 3 and is refused. A key found without an expiry gets one second again, and with limit 0
        // the first call of a window still passes.
        DefaultRedisScript<Long> redisScript = new DefaultRedisScript<>();
        redisScript.setScriptText(luaScript);
        redisScript.setResultType(Long.class);
        // The script result is decoded by a Jackson serializer and parsed as a long through its
        // string form; the limit goes in as a string argument.
        Long isAllowed = Long.parseLong(String.valueOf(RedisUtils.getStringRedisTemplate().execute(redisScript, new StringRedisSerializer(),
                new Jackson2JsonRedisSerializer(Object.class), Collections.singletonList(key), String.valueOf(limit))));
        return isAllowed == 1L;
    }
}
