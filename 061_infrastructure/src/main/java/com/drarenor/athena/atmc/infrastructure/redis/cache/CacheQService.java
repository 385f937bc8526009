package com.drarenor.athena.atmc.infrastructure.redis.cache;

import java.time.Duration;

/**
 * 缓存服务
 */
public interface CacheQService {

	/**
	 * 查询 key 是否存在
	 */
	boolean hasKey(String key);

	/**
	 * 根据hashKey查询
	 */
	boolean hasKey(String key, String tenantId, String userId);

	/**
	 * 删除缓存
	 */
	void delete(String key);

	/**
	 * 新增缓存
	 *
	 * @param key   键
	 * @param value 值
	 */
	void cache(String key, String value);

	/**
	 * 新增缓存并且设置过期时间
	 *
	 * @param key       键
	 * @param value     值
	 * @param timeout   过期时间
	 */
	void cache(String key, String value, Duration timeout);

	/**
	 * 新增缓存
	 *
	 * @param tenantId  租户id
	 * @param userId    用户id
	 * @param key       键
	 * @param value     值
	 */
	void cache(String tenantId, String userId, String key, String value);


	/**
	 * 新增缓存并且设置过期时间
	 *
	 * @param tenantId  租户id
	 * @param userId    用户id
	 * @param key       键
	 * @param value     值
	 * @param timeout   过期时间
	 */
	void cache(String tenantId, String userId, String key, String value, Duration timeout);

	/**
	 * 查询缓存
	 *
	 * @param key       键
	 */
	Object get(String key);

	/**
	 * 查询缓存
	 *
	 * @param key       键
	 * @param tenantId  租户id
	 * @param userId    用户id
	 */
	Object get(String key, String tenantId, String userId);

	/**
	 * 批量删除
	 * <p>
	 * 模糊匹配
	 */
	void batchDelete(String pattern);

	/**
	 * 没有前缀的缓存
	 * @param key   键
	 * @param value 值
	 */
	void cacheNoPrefix(String key, String value);
}
