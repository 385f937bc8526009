package com.drarenor.athena.bpm.common.generator;

import com.drarenor.athena.bpm.common.util.LogUtils;
import com.drarenor.athena.bpm.common.util.LoggerUtils;
import com.drarenor.athena.bpm.common.util.NetUtils;
import com.drarenor.athena.bpm.common.util.RedisUtil;
import com.drarenor.athena.bpm.common.util.SpringContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.RedisCallback;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

/**
 * 雪花算法唯一ID生成器
 */
public class SnowflakeWorker implements DisposableBean{

    private final RedisUtil redisUtil;
    private long expire;
    /**
     * 系统模块标记
     */
    private String module = "BPM";
    /**
     * 数据中心ID
     */
    private final long dataCenterId = 0L;
    /**
     * 服务ID
     */
    private long workerId = 0L;

    private volatile SnowflakeIdWorker snowflakeIdWorker = null;
    private String hostAddress;
    private String lockKey;
    private boolean initDone = false;

    /**
     * Extends the expiry only when the key still holds this instance's value (host address and
     * port), so one instance cannot extend another instance's lock; PEXPIRE answers 1 on success.
     */
    private static final String POSTPONE_EXPIRE = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('PEXPIRE', KEYS[1], ARGV[2]) else return '0' end";
    /**
     * Deletes only when the value matches, so shutdown releases just this instance's own worker
     * number.
     */
    private static final String DEL_LOCK = "if redis.call('get',KEYS[1]) == ARGV[1] then return redis.call('del',KEYS[1]) else return 0 end";
    private static final Long POSTPONE_SUCCESS = 1L;
    /**
     * 初始化id生成器
     */
    private SnowflakeWorker() {
        //默认80分钟
        this.expire = 4800000L;
        this.redisUtil = RedisUtil.getRedisUtil();
    }

    public SnowflakeIdWorker getSnowflakeIdWorker() {
        // Lazy init on first use; the check is repeated under the lock so only one thread runs
        // initSnowflakeWorker.
        if(Objects.isNull(this.snowflakeIdWorker)){
            synchronized (this) {
                if(Objects.isNull(this.snowflakeIdWorker)){
                    initSnowflakeWorker(this.module,this.getExpire());
                }
            }
        }
        return this.snowflakeIdWorker;
    }

    @Override
    public void destroy() throws Exception {
        try {
            redisUtil.getRedisTemplate().execute((RedisCallback<Boolean>) redisConnection -> {
                List<String> keys = new ArrayList<>();
                keys.add(lockKey);
                List<String> params = new ArrayList<>();
                params.add(hostAddress);
                Jedis jedis = (Jedis) redisConnection.getNativeConnection();
                jedis.eval(DEL_LOCK, keys, params);
                return Boolean.TRUE;
            });
        } catch (Exception e){
            // Release errors are only logged so shutdown goes on; the key then frees itself when
            // its expiry runs out.
            LogUtils.getLogger().error("[SnowflakeWorker] del error:{0}",e);
        }
    }

    private static class SnowflakeWorkerHolder{
        private final static SnowflakeWorker INSTANCE = new SnowflakeWorker();
    }

    public static SnowflakeWorker getInstance(){
        return SnowflakeWorkerHolder.INSTANCE;
    }

    public static Long nextId(){
        return SnowflakeWorkerHolder.INSTANCE.getSnowflakeIdWorker().nextId();
    }

    public long getWorkerId() {
        return workerId;
    }

    public long getDataCenterId() {
        return dataCenterId;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getLockKey() {
        return lockKey;
    }

    public String getModule() {
        return module;
    }

    public long getExpire() {
        return expire;
    }

    public boolean isInitDone(){
        return this.initDone;
    }

    public synchronized void initSnowflakeWorker(String module,long expire) {

        this.expire = expire;
        this.module = module;
        //获取本机IP
        this.hostAddress = NetUtils.getHostAddress() + ":" + SpringContextUtil.getBean(Environment.class).getProperty("server.port", "8080");
        //锁定模块以及机器号并且续约机器号
        for (int i = 1; i < 7; i++) {
            // Each worker number is a Redis key per module; holding it with this instance's host
            // address and port as value reserves that number for this instance, and an instance
            // restarted on the same port renews its own unexpired number first.
            String key = String.format("Athena:IdWorker:LOCK:%s:%s", this.module, i);
            //先判断该资源有没有续约
            if(exePostpone(key, hostAddress, expire) || lockWorkerId(key, hostAddress)){
                this.workerId = i;
                this.lockKey = key;
                break;
            }
        }
        // If no number from 1 to 6 could be taken, workerId and lockKey keep their previous values
        // (0 and null on first run) and init still completes.
        LoggerUtils.infoTrace(this.getClass().getName(),String.format("**%s=%s", this.lockKey, hostAddress));
        snowflakeIdWorker = new SnowflakeIdWorker(workerId, dataCenterId);
        this.initDone = true;
    }

    /**
     * 加锁
     * @param key Redis-Key
     * @param value Val
     * @return 是否加锁成功
     */
    public boolean lockWorkerId(String key, String value){
        Boolean locked = redisUtil.getRedisTemplate().execute(
                (RedisCallback<Boolean>) redisConnection -> {
                    Jedis jedis = (Jedis) redisConnection.getNativeConnection();
                    // NX 如果不存在该key就执行,PX millseconds 过期时间
                    String result = jedis.set(key, value, SetParams.setParams().nx().px(expire));
                    if ("OK".equals(result)) {
                        return Boolean.TRUE;
                    } else {
                        return Boolean.FALSE;
                    }
                });
        return Boolean.TRUE.equals(locked);
    }

    /**
     * 续租占用机器号
     */
    public void postpone(){
        try {
            if(exePostpone(lockKey, hostAddress, expire)){
                LoggerUtils.infoTrace(this.getClass().getName(),String.format("***%s -- %s", lockKey, "POSTPONE Success！！！"));
            } else {
                // When renewal fails, a background thread waits one minute and then tries to
                // re-take the same key; if that fails, the generator is dropped so the next use re-inits.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //阻塞一分钟
                            Thread.sleep(60000);
                            SnowflakeWorker worker = SnowflakeWorker.getInstance();
                            if (!worker.exePostpone(worker.getLockKey(), worker.getHostAddress(), worker.getExpire())
                                    && !worker.lockWorkerId(worker.getLockKey(), worker.getHostAddress())) {
                                worker.snowflakeIdWorker = null;
                            }
                        } catch (InterruptedException e) {
                            LoggerUtils.infoTrace(getClass().getName(), ExceptionUtils.getStackTrace(e));
                            Thread.currentThread().interrupt();
                        }

                    }
                }).start();
            }
        } catch (Exception e){
            LoggerUtils.infoTrace(this.getClass().getName(),String.format("*****%s -- %s", lockKey, ExceptionUtils.getStackTrace(e)));
        }
    }

    /**
     * 执行占号续租操作
     * @param key   Redis Key 对
     * @param value 加锁IP对
     * @param expire    续租时间 单位毫秒
     * @return 是否续租成功
     */
    private boolean exePostpone(String key, String value, long expire){
        Boolean isOK = redisUtil.getRedisTemplate().execute(
                (RedisCallback<Boolean>) redisConnection -> {
                    List<String> keys = new ArrayList<>();
                    keys.add(key);
                    List<String> params = new ArrayList<>();
                    params.add(value);
                    params.add(String.valueOf(expire));
                    Jedis jedis = (Jedis) redisConnection.getNativeConnection();
                    Object result = jedis.eval(POSTPONE_EXPIRE, keys, params);
                    // The script returns a Long 1 only on a successful PEXPIRE; a string '0' or
                    // any other value counts as failure.
                    if (POSTPONE_SUCCESS.equals(result)) {
                        return Boolean.TRUE;
                    } else {
                        return Boolean.FALSE;
                    }
                });
        return Boolean.TRUE.equals(isOK);
    }
}
