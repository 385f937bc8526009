/*
 * Wraps a Spring RedisTemplate behind ICacheService. It offers value reads and writes with
 * optional expiry, bulk deletion, hash field access and key lookup by pattern. Most methods pass
 * straight to the template, and only delete and keys add logic of their own. keys skips the
 * template's operations and scans the raw connection, adding a "cdme:" prefix to the pattern and
 * stripping it from each name it finds.
 */
package com.drarenor.athena.cdme.service.srp.cache.impl;

import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.service.srp.cache.ICacheService;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.stereotype.Service;

@Service("cdmeCacheService")
public class CacheService implements ICacheService {

	private static final Logger LOGGER = LoggerFactory.getLogger(CacheService.class);
	/**
	 * keys refuses a lone wildcard and returns an empty set instead of scanning every key.
	 */
	private static final String PATTERN_ALL_VAL = "*";

	/**
	 * keys adds this to patterns before scanning and removes it from scanned names; the value and
	 * hash methods do not add it themselves.
	 */
	private static final String PREFIX = "cdme:";
	@Autowired
	@Qualifier("cdmeRedisTemplate")
	private RedisTemplate< String, Object > redisTemplate;

	@Override
	public boolean hasKey(String key) {
		return redisTemplate.hasKey(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String key) {
		// A null key returns null without contacting Redis. The cast is unchecked, so a wrong T
		// only fails where the caller uses the value.
		return key == null ? null :  (T) redisTemplate.opsForValue().get(key);
	}

	@Override
	public void set(String key, Object value) {
		redisTemplate.opsForValue().set(key, value);
	}

	@Override
	public void set(String key, Object value, int seconds) {
		// The expiry is in whole seconds, so set(k, v, 60) keeps the entry for one minute.
		redisTemplate.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
	}
	
	/**
	 * 批量清除
	 * @param keys keys
	 * @return boolean
	 */
	@Override
	public boolean delete(Collection keys){
		long n;
		try {
			// The template returns how many of the listed keys existed and were removed.
			n = this.redisTemplate.delete(keys);
		}catch (Exception e){
			LOGGER.error("CacheOperation删除redis缓存异常，请查看！",e);
			// Any failure is logged and reported as false, not thrown.
			return false;
		}
		// Zero removals also count as failure. A partial result, such as 2 of 3 keys, only logs a
		// warning and still returns true.
		if(n == 0L) {
			LOGGER.warn("未清除redis缓存数据，请查看！");
			return false;
		}else if(keys.size() != n) {
			LOGGER.warn("redis缓存清除丢失，清除数据为[{}], 总共清除数量[{}], 实际清除数量[{}]",JsonUtil.getJsonString(keys),keys.size(),n);
		}
		return true;
	}

	/**
	 * 可使用*, 单独使用*返回空集合
	 * 实例
	 access_token_info_1*
	 * @param keyPattern key pattern
	 * @return Set
	 */
	@Override
	public Set<String> keys(final String keyPattern) {
		// Blank patterns and a bare "*" return an empty set, so no full keyspace scan is started.
		if(StringUtil.isBlank(keyPattern) || PATTERN_ALL_VAL.equals(keyPattern)) {
			return new HashSet<String>();
		}else {
			return redisTemplate.execute((RedisConnection connection) -> {
				Set<String> keysTmp = new HashSet<>();

				try {
					// SCAN walks the keyspace in steps. match filters by the prefixed pattern and
					// count hints at about 1000 keys per round trip, so "token_1*" scans
					// "cdme:token_1*".
					Cursor<byte[]> cursor = connection.scan(ScanOptions.scanOptions()
							.match(serialize(keyPattern))
							.count(1000L)
							.build());
					try {

						// Each raw key is read as UTF-8 and passed through deserialize before it
						// is collected. The set drops any repeats that SCAN may return.
						while (cursor.hasNext()) {
							keysTmp.add(deserialize(new String(cursor.next(), StandardCharsets.UTF_8)));
						}
					} catch (Throwable throwable) {
						// On failure the cursor is still closed, and any close error is attached
						// as suppressed to the original one.
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Throwable throwable1) {
								throwable.addSuppressed(throwable1);
							}
						}

						throw throwable;
					}

					if (cursor != null) {
						cursor.close();
					}

					return keysTmp;
				} catch (Exception ex) {
					// Exceptions from scanning or closing leave the callback wrapped in a
					// RuntimeException.
					throw new RuntimeException(ex);
				}
			});
		}
	}

	/**
	 * 从hash里根据field获取该hash的某个值
	 */
	@Override
	public Object hGet(String key, String field){
		return redisTemplate.opsForHash().get(key, field);
	}

	/**
	 * 获取hash
	 */
	@Override
	public Map<Object, Object> hGetAll(String key){
		return redisTemplate.opsForHash().entries(key);
	}

	/**
	 * 新增hash，如果原来存在，则更新
	 */
	@Override
	public void hPut(String key, Object hashKey, Object value){
		redisTemplate.opsForHash().put(key, hashKey, value);
	}

	@Override
	public Long hDelete(String key, Object hashKey){
		// Returns the number of fields removed, which is zero when the field was absent.
		return redisTemplate.opsForHash().delete(key, hashKey);
	}

	private String deserialize(String s) {
		assert s != null;

		// When the prefix occurs, the first PREFIX.length() characters are cut, so "cdme:abc"
		// becomes "abc". Names without the prefix are returned unchanged.
		int index = s.indexOf(PREFIX);
		if(index != -1){
			return s.substring(PREFIX.length());
		}
		return s;
	}

	private String serialize(String s) {
		if (s == null) {
			return null;
		}else {
			return PREFIX+s;
		}
	}
}
