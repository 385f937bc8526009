/*
 * Declares the app core's shared beans: SpringUtil, MessageUtils over the context's MessageSource,
 * TokenVerifyService and, only when Redis is configured, a CacheManager. It is ordered after
 * RedisAutoConfiguration so that the StringRedisTemplate condition can see Redis's beans.
 */
package com.drarenor.athena.appcore.config;

import com.drarenor.athena.appcore.AppCoreProperties;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SpringUtil;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Beans of the app core that the programs inject.
 */
@Configuration
@EnableConfigurationProperties(AppCoreProperties.class)
@AutoConfigureAfter(RedisAutoConfiguration.class)
public class AppCoreConfiguration {

    @Bean
    public SpringUtil springUtil() {
        return new SpringUtil();
    }

    @Bean
    public MessageUtils messageUtils(MessageSource messageSource) {
        return new MessageUtils(messageSource);
    }

    @Bean
    public TokenVerifyService tokenVerifyService() {
        return new TokenVerifyService();
    }

    /**
     * Created only if a StringRedisTemplate bean exists. Code that injects CacheManager therefore
     * has no bean to receive when Redis is not configured.
     */
    @Bean
    @ConditionalOnBean(StringRedisTemplate.class)
    public CacheManager appCoreCacheManager(StringRedisTemplate stringRedisTemplate) {
        return new CacheManager(stringRedisTemplate);
    }
}
