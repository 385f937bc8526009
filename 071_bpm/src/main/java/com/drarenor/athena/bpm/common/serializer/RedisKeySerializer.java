/*
 * Adds a fixed prefix to Redis keys when writing and strips it when reading, so Spring Data Redis
 * stores keys under one namespace while callers work with bare keys.
 */
package com.drarenor.athena.bpm.common.serializer;

import com.drarenor.athena.bpm.common.util.LoggerUtils;

import java.nio.charset.Charset;
import java.util.Objects;

import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

/**
 * Redis key 序列化：写入时加前缀，读取时去掉前缀
 */

public class RedisKeySerializer implements RedisSerializer<String> {
    private String keyPrefix = "";
    private final Charset charset;

    public RedisKeySerializer(String keyPrefix){
        this.charset = Charset.forName("UTF8");
        // A null or empty prefix falls back to bpm_; otherwise an underscore is appended, so
        // prefix "task" turns key "order1" into "task_order1".
        if(Objects.isNull(keyPrefix) || "".equals(keyPrefix)){
            this.keyPrefix = "bpm_";
        }else{
            this.keyPrefix = keyPrefix + "_";
        }
    }

    @Override
    public byte[] serialize(String saveKey) throws SerializationException {
        String key = keyPrefix + saveKey;
        // Null or empty keys serialize to null rather than to the bare prefix.
        return (saveKey != null && !"".equals(saveKey) ? key.getBytes(this.charset) : null);
    }

    @Override
    public String deserialize(byte[] saveKey) throws SerializationException {
        String key = new String(saveKey, charset);
        int indexOf = key.indexOf(keyPrefix);
        // Only a prefix at position 0 is stripped; a key without it is logged and returned
        // unchanged.
        if (indexOf != 0){
            LoggerUtils.infoTrace(this.getClass().getName(),"key missing prefix [drarenor_bpm_]");
        }else{
            key = key.substring(keyPrefix.length());
        }
        return key;
    }
}
