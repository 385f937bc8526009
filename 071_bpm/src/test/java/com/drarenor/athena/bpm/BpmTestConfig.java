package com.drarenor.athena.bpm;

import com.drarenor.athena.bpm.api.ApiLogService;
import com.drarenor.athena.bpm.api.ApiLogServiceImpl;
import com.drarenor.athena.bpm.common.util.SpringContextUtil;
import com.drarenor.athena.bpm.configuration.RabbitMQConfiguration;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.gateway.token.TokenService;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.client.RestTemplate;

/** The beans an app using the BPM base provides, on the backends of stubs/backends.sh. */
@Configuration
@Import(RabbitMQConfiguration.class)
public class BpmTestConfig {

    public static final String PROPERTIES = "spring.rabbitmq.uri=amqp://guest:guest@localhost:5672";

    @Bean
    public SpringContextUtil springContextUtil() {
        return new SpringContextUtil();
    }

    @Bean
    public SpringContextUtils springContextUtils() {
        return new SpringContextUtils();
    }

    @Bean
    public MongoTemplate mongoTemplate() {
        return new MongoTemplate(com.mongodb.client.MongoClients.create("mongodb://localhost:27017"), "bpm_test");
    }

    @Bean
    public ApiLogService apiLogService(MongoTemplate mongoTemplate) {
        return new ApiLogServiceImpl(mongoTemplate, "bpm", "api_log");
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean
    public TokenService tokenService() {
        return new TokenService();
    }

    @Bean
    public JedisConnectionFactory redisConnectionFactory() {
        return new JedisConnectionFactory();
    }

    @Bean
    public StringRedisTemplate stringRedisTemplate(JedisConnectionFactory factory) {
        return new StringRedisTemplate(factory);
    }
}
