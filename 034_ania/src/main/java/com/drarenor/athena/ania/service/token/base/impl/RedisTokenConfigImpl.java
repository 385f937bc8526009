/*
 * Stores the token in Redis under tokenKey with a TTL, so instances sharing that Redis share one
 * token, and mirrors it in the inherited fields.
 */
package com.drarenor.athena.ania.service.token.base.impl;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.StringRedisTemplate;

public class RedisTokenConfigImpl extends DefaultTokenConfigImpl {

    protected String tokenKey;
    private StringRedisTemplate redisTemplate;

    public RedisTokenConfigImpl(StringRedisTemplate redisTemplate, String tokenKey) {
        this.tokenKey = tokenKey;
        this.redisTemplate = redisTemplate;
    }

    @Override
    public String getToken() {
        String token = redisTemplate.opsForValue().get(tokenKey);
        if (StringUtils.isNotBlank(token)) {
            Long expire = redisTemplate.getExpire(tokenKey);
            // getExpire gives the remaining TTL in seconds, so the inherited expiresTime here
            // holds seconds left rather than an epoch time.
            super.setExpiresTime(expire);
        }
        return token;
    }


    @Override
    public boolean isTokenExpired() {
        // Never reports expiry; validity rests on whether Redis still returns a non-blank token
        // for the key.
        return false;
    }

    @Override
    public Long tokenExpiredTime() {
        return super.tokenExpiredTime();
    }

    @Override
    public synchronized void updateApplicationToken(String token, long expiresInSeconds) {
        // A non-positive lifetime becomes 1 second, so the key still gets a TTL.
        long expiresTime = expiresInSeconds > 0 ? expiresInSeconds : 1;
        redisTemplate.opsForValue().set(tokenKey, token, expiresTime, TimeUnit.SECONDS);
        super.setToken(token);
        super.setExpiresTime(expiresTime);
    }


    @Override
    public void expireToken() {
        redisTemplate.expire(tokenKey, 0, TimeUnit.SECONDS);
        super.expireToken();
    }

}
