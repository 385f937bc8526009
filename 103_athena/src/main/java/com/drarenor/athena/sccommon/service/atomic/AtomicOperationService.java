package com.drarenor.athena.sccommon.service.atomic;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * 封装一组原子性操作，通过分布式锁解决并发问题
 */
public interface AtomicOperationService {

    /**
     * 执行原子操作，可能需要获取锁
     * @param operation   业务执行逻辑
     * @param lockKey    防止重复执行的分布式锁key
     * @param waitTime   获得锁最长等待时间
     * @param unit       等待时长的时间单位
     * @param <T>        业务返回类型
     * @return           业务返回结果
     */
    <T> T execute(Supplier<T> operation, String lockKey, long waitTime, TimeUnit unit);

}
