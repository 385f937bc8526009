package com.drarenor.athena.atmc.cache;

/**
 * 缓存包装器
 */
public interface CacheServiceWrapper {
    /**
     * 清除所有缓存
     */
    void clearAllCache(Long size);
}
