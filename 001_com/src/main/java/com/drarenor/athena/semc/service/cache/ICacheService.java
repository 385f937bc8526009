/*
 * Abstracts a string-keyed cache. It offers counters through incr, presence checks, deletion by
 * exact key, by prefix or in a batch, and writes and reads with an optional Duration timeout.
 */
package com.drarenor.athena.semc.service.cache;

import java.time.Duration;

/**
 * 缓存类型接口
 */
public interface ICacheService {

  Long incr(String key);

  boolean hasKey(String key);

  boolean hasKey(String key, String tenantID, String userCode);

  void delete(String key);

  void deleteByPrex(String key);

  void cache(String key, String cacheObj);

  void cache(String key, String cacheObj, Duration timeout);

  /**
   * Entries written with tenantID and userCode are paired with the hasKey and get overloads that
   * take the same three arguments.
   */
  void cache(String key, String tenantID, String userCode, String cacheObj);

  void cache(String key, String tenantID, String userCode, String cacheObj, Duration timeout);

  Object get(String key);

  String getValue(String key);

  Object get(String key, String tenantID, String userCode);

  /**
   * 批量删除对应的value，利用scan方法
   * @param key
   */
  void batchDelete(String key);

  void cacheNoPrefix(String key, String cacheObj);

}
