package com.drarenor.athena.cdme.service.srp.cache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Cache facade over a key-value store. Keys are passed through unchanged except in keys(), which
 * adds and strips a fixed prefix.
 */
public interface ICacheService {

    boolean hasKey(String key);
    /**
     * 获取缓存
     * @param key key
     * @param <T> T
     * @return value
     */
    <T> T get(String key);

    /**
     * Stores without expiry; the entry stays until it is deleted or overwritten.
     */
    void set(String key, Object value);

    /**
     * The timeout is in seconds, so set("a", v, 60) expires the entry after one minute.
     */
    void set(String key, Object value, int seconds);
    
    /**
     * 批量删除key
     * @param keyPattern key
     * @return boolean
     */
    boolean delete(Collection keyPattern);

    /**
     * 可使用*, 单独使用*返回空集合
     * 实例
     * access_token_info_1*
     * @param keyPattern key
     * @return key set
     */
    Set<String> keys(final String keyPattern);

    /**
     * 从hash里根据field获取该hash的某个值
     * @param key key
     * @param field field
     * @return Object
     */
    Object hGet(String key, String field);

    /**
     * 获取hash
     * @param key key
     * @return Map
     */
    Map<Object, Object> hGetAll(String key);

    /**
     * 新增hash，如果原来存在，则更新
     * @param key key
     * @param hashKey hashKey
     * @param value value
     */
    void hPut(String key, Object hashKey, Object value);

    /**
     * 删除hash
     * @param key key
     * @return Long
     */
    Long hDelete(String key, Object hashKey);
}
