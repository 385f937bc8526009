/*
 * Registers a DruidDataSource bean built with the no-argument constructor, so this class sets no
 * connection settings on the pool.
 */
package com.drarenor.athena.atdm.config;

import com.alibaba.druid.pool.DruidDataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * druid连接池
 */
@Configuration
public class DataSourceConfig {
    /**
     * 自定义DruidDataSource的Bean
     */
    @Bean
    public DruidDataSource druidDataSource()
    {
        return new DruidDataSource();
    }
}
