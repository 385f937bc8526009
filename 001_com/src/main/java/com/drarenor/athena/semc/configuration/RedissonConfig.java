/*
 * Builds a single-server Redisson client from spring.redis.* settings, defaulting to localhost,
 * port 6379 and database 0; destroyMethod shutdown closes its connections when the context closes.
 */
package com.drarenor.athena.semc.configuration;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Redisson client on the Redis of spring.redis.*.
 */
@Configuration
public class RedissonConfig {

    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${spring.redis.host:localhost}") String host,
                                         @Value("${spring.redis.port:6379}") int port,
                                         @Value("${spring.redis.password:}") String password,
                                         @Value("${spring.redis.database:0}") int database) {
        Config config = new Config();
        config.useSingleServer()
                .setAddress("redis://" + host + ":" + port)
                .setPassword(password.isEmpty() ? null : password)
                .setDatabase(database);
        return Redisson.create(config);
    }
}
