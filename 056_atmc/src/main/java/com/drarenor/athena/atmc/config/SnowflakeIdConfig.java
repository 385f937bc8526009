package com.drarenor.athena.atmc.config;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

@Configuration
public class SnowflakeIdConfig implements DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(SnowflakeIdConfig.class);

    /**
     * Renewal period of 300000 ms (5 minutes), also used as the schedule rate.
     */
    private static final long FIXED_RATE = 300 * 1000; //每 5 分钟更新过期时间 ， 快过期时，续期

    /**
     * Lease of 480000 ms (8 minutes) lets one renewal run be missed or delayed by up to 3 minutes
     * before the key expires.
     */
    private final long expire = FIXED_RATE + 3 * 60 * 1000;  //比续期间隔 FIXED_RATE 多 3 分钟，留出续期余量

    /**
     * Extends the lease only if the key still holds this instance's host address and port, so a key
     * taken over by another host or instance is never renewed.
     */
    private static final String POSTPONE_EXPIRE = "" +
            "if redis.call('get', KEYS[1]) == ARGV[1] then " +
            "return redis.call('PEXPIRE', KEYS[1], ARGV[2]) " +
            "else " +
            "return '0' " +
            "end";

    /**
     * Deletes the key only if it still holds this instance's host address and port, so shutdown
     * never releases another instance's worker id.
     */
    private static final String DEL_LOCK = "" +
            "if redis.call('get',KEYS[1]) == ARGV[1] then " +
            "return redis.call('del',KEYS[1]) " +
            "else " +
            "return 0 " +
            "end";

    private String lockKey = null;
    private String hostAddress = null;

    private final static Long POSTPONE_SUCCESS = 1L;

    /**
     * The data center id is always 0; only the worker id varies, within 0 to 7.
     */
    private long workerId = 0, dataCenterId = 0;

    @Autowired
    private RedisTemplate redisTemplate;

    @Value("${server.port:8080}")
    private String serverPort;


    @Scheduled(fixedRate = FIXED_RATE)
    public void lockWorkerId() {
        try {
			// Until a worker id is held, each run scans all slots; once held, runs only renew it.
			if (StringUtils.isBlank(lockKey)) {
				InetAddress localHost = InetAddress.getLocalHost();
				hostAddress = localHost.getHostAddress() + ":" + serverPort;
				String key = null;
				// Slots 0 to 7 are tried in order. If all are held by other instances, no id is
				// initialised and the scan repeats on the next run.
				for (int i = 0; i < 8; i++) {
					key = String.format("atmc:Snowflake:WorkerId:%s", i);
					// Renewal is tried first, so an instance that restarts with the same address and
					// port gets back its own unexpired slot before claiming a new one.
					if (exePostpone(key, hostAddress, expire) || lockWorkerId(key, hostAddress)) {
						workerId = i;
						lockKey = key;
                        SnowflakeIdWorker.getInstance().init(dataCenterId, workerId);
                        log.warn("[SnowflakeIdConfig] lockKey:{}", lockKey);
						return; //找到跳出
					}
				}
			} else {
                // A failed renewal is ignored: lockKey stays set, so this host keeps the worker id
                // even if the key has expired.
                exePostpone(lockKey, hostAddress, expire);
            }
        } catch (Exception e) {
            // Errors are only logged, so a failed run leaves the current state as it was and waits
            // for the next schedule.
            log.warn("[SnowflakeIdConfig] error:{}", e);
        }
    }

    /**
     * Returns true only when the script reports a successful PEXPIRE, meaning the key exists and
     * holds the given value.
     */
    private boolean exePostpone(String key, String value, long expire) {
        Boolean isOK = Boolean.FALSE;
        try {
            isOK = (Boolean) redisTemplate.execute(
				(RedisCallback<Object>) (redisConnection) -> {
					List<String> keys = new ArrayList<>();
					keys.add(key);
					List<String> params = new ArrayList<>();
					params.add(value);
					params.add(String.valueOf(expire));
					Jedis jedis = (Jedis) redisConnection.getNativeConnection();
					Object result = jedis.eval(POSTPONE_EXPIRE, keys, params);
					// Redis integer replies arrive as Long, so only a PEXPIRE result of 1 counts
					// as success; the '0' string reply does not.
					if (POSTPONE_SUCCESS.equals(result)) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE;
					}
				});
        } catch (Exception e) {
            log.warn("[SnowflakeIdConfig] postPone error:{}", e);
        }

        // Redis errors count as not renewed instead of being thrown.
        return Boolean.TRUE.equals(isOK);

    }


    /**
     * Claims a free slot; fails if any host already holds the key.
     */
    private boolean lockWorkerId(String key, String value) {
        Boolean locked = (Boolean) redisTemplate.execute(
			(RedisCallback<Object>) (redisConnection) -> {
				//原子性
				Jedis jedis = (Jedis) redisConnection.getNativeConnection();
				SetParams setParams = SetParams.setParams().nx().px(expire);// NX 代表 NOT EXIST，即保证key不存在时设置的值才生效，PX则代表过期时间。
				String result = jedis.set(key, value, setParams);
				if ("OK".equals(result)) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			});
        return Boolean.TRUE.equals(locked);

    }

    @Override
	public void destroy() throws Exception {
        // Called on shutdown to free the slot at once instead of waiting up to 8 minutes for it to
        // expire.
        try {
            redisTemplate.execute(
				(RedisCallback<Object>) (redisConnection) -> {
					List<String> keys = new ArrayList<>();
					keys.add(lockKey);
					List<String> params = new ArrayList<>();
					params.add(hostAddress);
					params.add(String.valueOf(expire));
					Jedis jedis = (Jedis) redisConnection.getNativeConnection();
					jedis.eval(DEL_LOCK, keys, params);
					return Boolean.TRUE;
				});
        } catch (Exception e) {
            log.warn("[SnowflakeIdConfig] del error:{}", e);

        }
    }

}
