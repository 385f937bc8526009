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
    public Long getLastTime(String clientId, String string) {
        String lastTime = stringRedisTemplate.opsForValue().get(key(clientId, string));
        // Null only when the key was never set. A stored value that is not a number throws
        // NumberFormatException.
        return lastTime == null ? null : Long.valueOf(lastTime);
    }

    @Override
    public void registerClientId(String clientId, String string) {
        // Overwrites any earlier value with the current epoch seconds. No timeout is given, so the
        // key does not expire.
        stringRedisTemplate.opsForValue().set(key(clientId, string), String.valueOf(Instant.now().getEpochSecond()));
    }

    private String key(String clientId, String string) {
        // The list type goes before the client id, e.g. type "x" and client "c1" give
        // atmc:clientstate:x:c1.
        return "atmc:clientstate:" + string + ":" + clientId;
    }
}
