package com.drarenor.athena.datamap.service.inner;

import com.drarenor.athena.knowledgegraph.service.RedisLock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The datamap module's Redis lock; the same lock as the knowledge-graph module's.
 */
@Component
public class DatamapRedisLock {

    @Autowired
    private RedisLock redisLock;

    /**
     * The returned token must be passed to unlock together with the same key.
     */
    public String tryLock(String key, long expireMillis) {
        return redisLock.tryLock(key, expireMillis);
    }

    public void unlock(String key, String token) {
        redisLock.unlock(key, token);
    }
}
