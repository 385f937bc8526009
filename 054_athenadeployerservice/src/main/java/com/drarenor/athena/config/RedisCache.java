/*
 * Stores values as JSON strings in Redisson buckets keyed partition:key; for example, partition
 * app and key a1 give app:a1. get parses the text back into the requested class and returns null
 * when the key is missing.
 */
package com.drarenor.athena.config;

import com.alibaba.fastjson.JSON;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 以 分区:键 存放 JSON 的 redis 缓存
 */
@Component
public class RedisCache {

    @Autowired
    private RedissonClient redissonClient;

    public <T> T get(String partition, String key, Class<T> clazz) {
        String value = bucket(partition, key).get();
        return value == null ? null : JSON.parseObject(value, clazz);
    }

    public void set(String partition, String key, Object value) {
        bucket(partition, key).set(JSON.toJSONString(value));
    }

    private RBucket<String> bucket(String partition, String key) {
        // StringCodec keeps the stored value as plain text, matching the JSON strings written and
        // read above.
        return redissonClient.getBucket(partition + ":" + key, StringCodec.INSTANCE);
    }
}
