/*
 * Describes one lock: the Redis key, how long to wait for it and how long it lives, all in
 * milliseconds.
 */
package com.galritor.agile.middleware.redis.meta;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class JaRedisLockEntity {

    /**
     * Calls that use the same key contend for the same lock.
     */
    private String lockKey;

    /**
     * 最长等待加锁的时间 ms，不超过 ja.redis.lock.maxSpinTime
     */
    @Builder.Default
    private Long spinTime = 10 * 1000L;

    /**
     * 锁的过期时间 ms
     */
    @Builder.Default
    private Long expireTime = 60 * 1000L;
}
