/*
 * Static Redis helpers built on two templates fetched lazily from the Spring context: a
 * StringRedisTemplate for string values and the bean named redisTemplate for object values. Most
 * get, set, delete and exists helpers catch every exception, log it and return null or false, so
 * callers cannot tell a Redis failure from a missing key. A fixed key holds an Agora app token,
 * and a Lua script gives an atomic per-second counter. noKey polls until a key disappears, and
 * convertAndSend publishes to a channel.
 */
package com.drarenor.athena.ania.util;

import com.drarenor.athena.ania.common.AgoraConstant;
import com.drarenor.athena.appcore.util.SpringUtil;

import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Redis工具类
 */
@Slf4j
public class RedisUtils {
    /**
     * Set once by getStringRedisTemplate; every string helper goes through that getter rather than
     * this field.
     */
    private static StringRedisTemplate stringRedisTemplate;
    private static RedisTemplate redisTemplate;

    /**
     * 懒加载
     * @return
     */
    public static StringRedisTemplate getStringRedisTemplate() {
        // The second null check inside the lock stops two threads that both saw null from looking
        // the bean up twice.
        if (Objects.isNull(stringRedisTemplate)) {
            synchronized (RedisUtils.class) {
                if (Objects.isNull(stringRedisTemplate)) {
                    stringRedisTemplate = SpringUtil.getBean(StringRedisTemplate.class);
                }
            }
        }
        return stringRedisTemplate;
    }


    public static RedisTemplate getRedisTemplate() {
        if (Objects.isNull(redisTemplate)) {
            synchronized (RedisUtils.class) {
                if (Objects.isNull(redisTemplate)) {
                    // Looked up by the name redisTemplate, not by type, and cast to the raw type.
                    redisTemplate = (RedisTemplate) SpringUtil.getBean("redisTemplate");
                }
            }
        }
        return redisTemplate;
    }

    //新增agoraToken
    public static void insertAppToken(String appToken){
        // setIfAbsent leaves an existing token and its remaining TTL untouched, and the expiry in
        // hours from AgoraConstant applies only when the key is newly written; unlike the helpers
        // below, the four token methods catch nothing.
        getStringRedisTemplate().opsForValue().setIfAbsent("agora:appToken", appToken, AgoraConstant.AGORA_APP_TOKEN_REDIS_HOUR, TimeUnit.HOURS);
    }
    //判断agoraToken是否存在
    public static Boolean hasAppTokenKey(){
        return getStringRedisTemplate().hasKey("agora:appToken");
    }
    //获取agoraToken的值
    public static String getAppTokenFromRedis() {
        return getStringRedisTemplate().opsForValue().get("agora:appToken");
    }
    //删除agoraToken
    public static Boolean deleteAppTokenFromRedis() {
        return getStringRedisTemplate().delete("agora:appToken");
    }

    /**
     * 从redis获取字符串缓存数据
     * @param key
     * @return
     */
    public static String getCacheStrData(String key) {
        try {
            // A Redis error is logged and turned into null, the same result as an absent key.
            return getStringRedisTemplate().opsForValue().get(key);
        }catch (Exception ex) {
            log.error("getCacheStrData is error key:{}",key,ex);
            return null;
        }
    }

    /**
     * 设置redis的字符串缓存数据
     * @param key
     * @param value
     * @return
     */
    public static boolean cacheStrData(String key,String value) {
        try {
            // Overwrites any existing value and drops any TTL the key had, since a plain SET
            // clears the expiry.
            getStringRedisTemplate().opsForValue().set(key,value);
            return true;
        } catch(Exception ex) {
            log.error("cacheStringData is error key:{},value:{}",key,value,ex);
            return false;
        }
    }

    /**
     * 设置redis的字符串缓存数据
     * @param key
     * @param value
     * @param timeout 时间
     * @param unit 时间单位，天:TimeUnit.DAYS 小时:TimeUnit.HOURS 分钟:TimeUnit.MINUTES
     *             秒:TimeUnit.SECONDS 毫秒:TimeUnit.MILLISECONDS
     * @return
     */
    public static boolean cacheStrData(String key, String value, long timeout, TimeUnit unit) {
        try {
            getStringRedisTemplate().opsForValue().set(key, value, timeout, unit);
            return true;
        } catch (Exception ex) {
            log.error("cacheStringData is error key:{},value:{},timeout:{},unit:{}", key, value, timeout, unit, ex);
            return false;
        }
    }

    /**
     * 删除redis字符串的缓存数据
     * @param key
     */
    public static void deleteCacheStrData(String key) {
        try {
            getStringRedisTemplate().delete(key);
        } catch (Exception ex) {
            log.error("deleteCacheStrData is error key:{}",key,ex);
        }
    }

    /**
     * 判断key是否存在
     * @param key
     * @return
     */
    public static Boolean hasStrDataKey(String key) {
        try {
            return getStringRedisTemplate().hasKey(key);
        } catch (Exception ex) {
            // Errors report the key as absent, which noKey then reads as the key having gone.
            log.error("hasStrDataKey is error key:{}",key,ex);
            return Boolean.FALSE;
        }
    }

    /**
     * 从redis获取缓存数据
     * @param key
     * @return
     */
    public static Object getCacheObjData(String key) {
        try {
            return getRedisTemplate().opsForValue().get(key);
        }catch (Exception ex) {
            log.error("getCacheObjData is error key:{}",key,ex);
            return null;
        }
    }

    /**
     * 设置redis的缓存数据
     * @param key
     * @param value
     * @return
     */
    public static boolean cacheObjData(String key,Object value) {
        try {
            getRedisTemplate().opsForValue().set(key,value);
            return true;
        } catch(Exception ex) {
            log.error("cacheObjData is error key:{},value:{}",key,value,ex);
            return false;
        }
    }

    /**
     * 设置redis的缓存数据
     * @param key
     * @param value
     * @param timeout 时间
     * @param unit 时间单位，天:TimeUnit.DAYS 小时:TimeUnit.HOURS 分钟:TimeUnit.MINUTES
     *             秒:TimeUnit.SECONDS 毫秒:TimeUnit.MILLISECONDS
     * @return
     */
    public static boolean cacheObjData(String key, Object value, long timeout, TimeUnit unit) {
        try {
            getRedisTemplate().opsForValue().set(key, value, timeout, unit);
            return true;
        } catch (Exception ex) {
            log.error("cacheObjData is error key:{},value:{},timeout:{},unit:{}", key, value, timeout, unit, ex);
            return false;
        }
    }

    /**
     * 删除redis的缓存数据
     * @param key
     */
    public static void deleteCacheObjData(String key) {
        try {
            getRedisTemplate().delete(key);
        } catch (Exception ex) {
            log.error("deleteCacheObjData is error key:{}",key,ex);
        }
    }

    /**
     * 判断key是否存在
     * @param key
     * @return
     */
    public static Boolean hasObjDataKey(String key) {
        try {
            return getRedisTemplate().hasKey(key);
        } catch (Exception ex) {
            log.error("hasObjDataKey is error key:{}",key,ex);
            return Boolean.FALSE;
        }
    }

    // 使用String类型存储限流规则
    public static boolean isAllowed(String key, int limit) {
        // Lua脚本能保证原子性
        String luaScript = "local key = KEYS[1] "
                + "local limit = tonumber(ARGV[1]) "
                + "local current = redis.call('get', key) "
                + "if current and tonumber(current) >= limit then "
                + "return 0 "
                + "end "
                + "if current then "
                + "    redis.call('incr', key) "
                + "    if redis.call('ttl', key) < 0 then redis.call('expire', key, 1) end "
                + "else "
                + "    redis.call('set', key, 1) "
                + "    redis.call('expire', key, 1) "
                + "end "
                + "return 1";

        // The script reads the counter and returns 0 once the counter has reached limit, without
        // incrementing it. Otherwise it increments the counter, or creates it at 1 with a 1-second
        // expiry, and it re-applies the expiry if the key exists without one. With limit 2, the
        // first two calls within a second return true and the third returns false until the key
        // expires.
        DefaultRedisScript<Long> redisScript = new DefaultRedisScript<>();
        redisScript.setScriptText(luaScript);
        redisScript.setResultType(Long.class);

        // The key and the limit argument go through StringRedisSerializer, while the result comes
        // back through a JSON serializer typed to Object, so it is converted to Long via its
        // string form.
        Long isAllowed = Long.parseLong(String.valueOf(getStringRedisTemplate().execute(
                redisScript,
                new StringRedisSerializer(),
                new Jackson2JsonRedisSerializer(Object.class),
                Collections.singletonList(key),
                String.valueOf(limit))));
        return isAllowed != null && isAllowed == 1;
    }

    /**
     * 判断redis是否存在指定的key，如果在最大时长内还没消失，则睡眠重试(50毫秒)
     * @param key 要判断的key
     * @param durationWaitTime 最大重试时间（毫秒）
     * @return 重试等待结束时，true - key不存在 false - key仍存在
     */
    public static boolean noKey(String key, long durationWaitTime){
        // Polls every 50 ms: with durationWaitTime 200 the key is checked at 0, 50, 100 and 150
        // ms, and false is returned if it was present each time; a zero or negative wait returns
        // false without checking.
        long waitTime = 0;
        long retryInterval = 50;
        while (waitTime < durationWaitTime) {
            Boolean b = RedisUtils.hasStrDataKey(key);
            // A null or false answer counts as the key being gone, and that includes the FALSE
            // that hasStrDataKey returns on a Redis error.
            if (!BooleanUtils.isTrue(b)) {
                return true;
            }
            try {
                Thread.sleep(retryInterval);
                waitTime += retryInterval;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers up the stack can still see it, and gives
                // up, reporting the key as still present.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Publishes the message on the Redis channel.
     */
    public static void convertAndSend( String channel,Object message){
        // The message is sent as its String.valueOf form, so a null message is published as the
        // text null.
        getStringRedisTemplate().convertAndSend(channel, String.valueOf(message));
    }

}
