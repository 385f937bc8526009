package com.drarenor.athena.semc.service.cache;

import org.redisson.api.RLock;

/**
 * Hands out Redisson locks by key.
 */
public interface LockClient {
  /**
   * 获取锁对象
   * 必须在同一个线程内进行加锁、解锁操作
   * @param key
   * @return
   */

  RLock getLock(String key);


  /**
   * 释放锁
   * @param rLock
   */
  void unlock(RLock rLock);
}
