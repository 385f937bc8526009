/*
 * Keeps one Redis string per client and list type holding the epoch second of the client's last
 * registration. registerClientId overwrites it without any expiry, and getLastTime reads it back.
 */
package com.drarenor.athena.atmc.clientstate;

import java.time.Instant;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 客户端上次刷新列表的时间(秒)，按客户端和列表类型存于redis
 */
@Service
public class UserRefreshStateServiceImpl implements UserRefreshStateService {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Override
    public Long getLastTime(String clientId, String listType) {
        String lastTime = stringRedisTemplate.opsForValue().get(key(clientId, listType));
        // Null when the key was never written. A non-numeric stored value would make Long.valueOf
        // throw NumberFormatException.
        return lastTime == null ? null : Long.valueOf(lastTime);
    }

    @Override
    public void registerClientId(String clientId, String listType) {
        stringRedisTemplate.opsForValue().set(key(clientId, listType), String.valueOf(Instant.now().getEpochSecond()));
    }

    private String key(String clientId, String listType) {
        // For client c1 and list type project, the key is atmc:clientstate:project:c1.
        return "atmc:clientstate:" + listType + ":" + clientId;
    }
}
