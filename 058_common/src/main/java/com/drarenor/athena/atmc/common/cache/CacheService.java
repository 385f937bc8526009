package com.drarenor.athena.atmc.common.cache;

import java.time.Duration;

/**
 *
 * @descriptions RedisServcie
 */
public interface CacheService {

    /**
     * 判断key是否存在
     *
     * @param key
     * @return
     */
    boolean hasKey(String key);

    /**
     * The hash key whether exist
     *
     * @param key
     * @param hashKey
     * @param keyField
     * @return
     */
    boolean hasKey(String key, String hashKey, String keyField);

    /**
     * Delete cache by key
     *
     * @param key
     */
    void delete(String key);

    /**
     * Use redis cache
     *
     * @param key
     * @param value
     */
    void cache(String key, String value);

    /**
     * Set the expired time based on the key
     *
     * @param key
     * @param value
     */
    void cache(String key, String value, Duration duration);

    /**
     * 常用key值value cache
     *
     * @param key
     * @param value
     */
    void cache(String objectName, String hashKey, String key, String value);

    /**
     * Hash-style cache entry that also takes an expiry duration.
     */
    void cache(String objectName, String hashKey, String key, String value, Duration duration);

    /**
     * Obtain the redis cache through a common key value
     *
     * @param key
     * @return
     */
    Object get(String key);

    /**
     * Obtain the redis cache through a common key value
     *
     * @param key
     * @return
     */
    Object get(String objectName, String hashKey, String key);

    /**
     * query keys by pattern, then call delete(key) to delete cache
     *
     * @param pattern
     */
    void batchDelete(String pattern);

    /**
     * cache without prefix.
     * @param key
     * @param value
     */
    void cacheNoPrefix(String key, String value);
}
