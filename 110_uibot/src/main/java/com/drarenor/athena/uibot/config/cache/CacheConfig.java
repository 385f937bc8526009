package com.drarenor.athena.uibot.config.cache;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 缓存配置类
 **/
@Configuration
//开启spring的缓存注解功能
@EnableCaching
public class CacheConfig {
}
