/*
 * Registers the MyBatis-Plus PaginationInterceptor as a Spring bean, so mapper queries given a
 * page argument are paged.
 */
package com.drarenor.athena.agiledataecho.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * mybatisplus的配置
 **/
@Configuration
public class MybatisPlusConfig {

    /**
     * mybatisplus的分页插件
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        return new PaginationInterceptor();
    }

}
