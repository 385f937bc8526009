package com.drarenor.athena.cdme.core.config;

import com.alibaba.fastjson.support.spring.GenericFastJsonRedisSerializer;

import javax.sql.DataSource;

import org.mybatis.spring.annotation.MapperScan;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.kafka.listener.ConsumerAwareListenerErrorHandler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 侦测引擎的基础 bean: mapper 扫描、建表、事务管理器、MQTT 消息线程池、redis 模板与 Redisson、kafka 消费异常处理
 */
@Configuration
@MapperScan("com.drarenor.athena.cdme.repository.dao")
public class CdmeConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(CdmeConfig.class);

    @Bean("dw-transactionManager")
    public DataSourceTransactionManager cdmeTransactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean("cdmeMsgExecutor")
    public ThreadPoolTaskExecutor cdmeMsgExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(16);
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("cdme-msg-");
        return executor;
    }

    /**
     * 值以带类型的 JSON 保存, 读回仍为 JSONArray, JSONObject 等
     */
    @Bean("cdmeRedisTemplate")
    public RedisTemplate<String, Object> cdmeRedisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new GenericFastJsonRedisSerializer());
        template.setHashValueSerializer(new GenericFastJsonRedisSerializer());
        return template;
    }

    @Bean(value = "cdmeRedissonClient", destroyMethod = "shutdown")
    public RedissonClient cdmeRedissonClient(@Value("${spring.redis.host:localhost}") String host,
                                             @Value("${spring.redis.port:6379}") int port,
                                             @Value("${spring.redis.password:}") String password) {
        Config config = new Config();
        config.useSingleServer().setAddress("redis://" + host + ":" + port).setPassword(password.isEmpty() ? null : password);
        return Redisson.create(config);
    }

    /**
     * 记录后不再抛出, 该条消息视为已消费
     */
    @Bean("cdmeConsumerAwareErrorHandler")
    public ConsumerAwareListenerErrorHandler cdmeConsumerAwareErrorHandler() {
        return (message, exception, consumer) -> {
            LOGGER.error("kafka消息消费异常, 消息: {}", message.getPayload(), exception);
            return null;
        };
    }
}
