/*
 * Wraps a string RedisTemplate behind two lazily built singletons. One reuses the application's
 * StringRedisTemplate bean; the other builds its own template on the shared connection factory
 * with RedisKeySerializer for keys. Both look beans up through SpringContextUtil, so neither may
 * be first used before the Spring context is ready.
 */
package com.drarenor.athena.bpm.common.util;

import com.drarenor.athena.bpm.common.serializer.RedisKeySerializer;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Redis 操作入口：getRedisUtil 用程序的 StringRedisTemplate，getModuleRedisUtil 的 key 带模组前缀
 */
public class RedisUtil {

    private final RedisTemplate<String, String> redisTemplate;

    public RedisUtil(RedisTemplate<String, String> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public RedisTemplate<String, String> getRedisTemplate() {
        return redisTemplate;
    }

    public static RedisUtil getRedisUtil() {
        return RedisUtilHolder.INSTANCE;
    }

    public static RedisUtil getModuleRedisUtil() {
        return ModuleRedisUtilHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getRedisUtil call, and class
     * initialization runs once, so only one instance is built even under concurrent calls.
     */
    private static class RedisUtilHolder {
        private static final RedisUtil INSTANCE = new RedisUtil(SpringContextUtil.getBean(StringRedisTemplate.class));
    }

    private static class ModuleRedisUtilHolder {
        private static final RedisUtil INSTANCE = new RedisUtil(moduleRedisTemplate());

        private static RedisTemplate<String, String> moduleRedisTemplate() {
            StringRedisTemplate template = new StringRedisTemplate(SpringContextUtil.getBean(RedisConnectionFactory.class));
            // Only keys get RedisKeySerializer; values keep StringRedisTemplate's string
            // serializer.
            template.setKeySerializer(new RedisKeySerializer(null));
            // The template is built outside Spring, so afterPropertiesSet must be called by hand
            // to finish its setup before use.
            template.afterPropertiesSet();
            return template;
        }
    }
}
