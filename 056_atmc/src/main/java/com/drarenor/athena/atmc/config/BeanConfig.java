/*
 * Declares shared infrastructure beans: an asynchronous Guava event bus on a bounded pool, a
 * post-processor that registers each bean having a @Subscribe method with that bus, a Redis lock
 * registry, and a json-lib JsonConfig writing LocalDateTime as text. Subscribers need no manual
 * registration; they are added as each bean finishes initializing.
 */
package com.drarenor.athena.atmc.config;

import com.drarenor.athena.atmc.core.concurrent.pool.DynamicThreadPoolConfig;
import com.galritor.agile.framework.core.util.concurrent.migration.JaTtlExecutors;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.integration.redis.util.RedisLockRegistry;

@Configuration
public class BeanConfig {

    @Bean
    public AsyncEventBus asyncEventBus(DynamicThreadPoolConfig pool) {
        // Sizes come from DynamicThreadPoolConfig; with a bounded queue, threads beyond the core
        // size start only once the queue is full, and when both are full the default policy
        // rejects the event.
        return new AsyncEventBus("atmc", JaTtlExecutors.getTtlExecutorService(new ThreadPoolExecutor(pool.getCoreSize(), pool.getMaxSize(),
                pool.getKeepAliveTime(), TimeUnit.SECONDS, new LinkedBlockingQueue<>(pool.getQueueSize()))));
    }

    @Bean
    public static BeanPostProcessor eventBusSubscriberRegistrar(ObjectProvider<AsyncEventBus> asyncEventBus) {
        return new BeanPostProcessor() {
            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) {
                // getTargetClass looks past proxies so annotations on the real class are found;
                // getMethods sees public methods only, inherited ones included.
                if (Arrays.stream(AopUtils.getTargetClass(bean).getMethods()).anyMatch(m -> m.isAnnotationPresent(Subscribe.class))) {
                    asyncEventBus.getObject().register(bean);
                }
                return bean;
            }
        };
    }

    @Bean
    public RedisLockRegistry redisLockRegistry(RedisConnectionFactory redisConnectionFactory) {
        // Locks from this registry share the atmc-lock key prefix in Redis.
        return new RedisLockRegistry(redisConnectionFactory, "atmc-lock");
    }

    /**
     * 时间按 yyyy-MM-dd HH:mm:ss 写出，与 JsonUtils 读取的形式一致（如签核知会延迟消息中的待办）
     */
    @Bean
    public JsonConfig jsonConfig() {
        JsonConfig jsonConfig = new JsonConfig();
        jsonConfig.registerJsonValueProcessor(LocalDateTime.class, new JsonValueProcessor() {
            @Override
            public Object processArrayValue(Object value, JsonConfig config) {
                return value == null ? null : DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format((LocalDateTime) value);
            }

            @Override
            public Object processObjectValue(String key, Object value, JsonConfig config) {
                // Object properties reuse the array path, so fields and array elements get the
                // same format and null stays null.
                return processArrayValue(value, config);
            }
        });
        return jsonConfig;
    }
}
