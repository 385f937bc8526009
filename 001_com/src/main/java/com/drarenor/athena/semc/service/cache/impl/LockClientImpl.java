/*
 * Hands out Redisson locks named semc:lock:<key>. Unlock releases a lock only when it is non-null
 * and held by the calling thread, so calling it after a failed or expired acquire does nothing.
 */
package com.drarenor.athena.semc.service.cache.impl;

import com.drarenor.athena.semc.service.cache.LockClient;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

@Service
@RequiredArgsConstructor
public class LockClientImpl implements LockClient {

    private final RedissonClient redissonClient;

    @Override
    public RLock getLock(String key) {
        return redissonClient.getLock("semc:lock:" + key);
    }

    @Override
    public void unlock(RLock rLock) {
        if (rLock != null && rLock.isHeldByCurrentThread()) {
            rLock.unlock();
        }
    }
}
