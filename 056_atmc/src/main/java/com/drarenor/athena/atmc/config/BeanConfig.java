package com.drarenor.athena.atmc.config;

import com.drarenor.athena.atmc.core.concurrent.pool.DynamicThreadPoolConfig;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.json.JsonConfig;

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
        return new AsyncEventBus("atmc", new ThreadPoolExecutor(pool.getCoreSize(), pool.getMaxSize(), pool.getKeepAliveTime(),
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(pool.getQueueSize())));
    }

    @Bean
    public static BeanPostProcessor eventBusSubscriberRegistrar(ObjectProvider<AsyncEventBus> asyncEventBus) {
        return new BeanPostProcessor() {
            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) {
                if (Arrays.stream(AopUtils.getTargetClass(bean).getMethods()).anyMatch(m -> m.isAnnotationPresent(Subscribe.class))) {
                    asyncEventBus.getObject().register(bean);
                }
                return bean;
            }
        };
    }

    @Bean
    public RedisLockRegistry redisLockRegistry(RedisConnectionFactory redisConnectionFactory) {
        return new RedisLockRegistry(redisConnectionFactory, "atmc-lock");
    }

    @Bean
    public JsonConfig jsonConfig() {
        return new JsonConfig();
    }
}
