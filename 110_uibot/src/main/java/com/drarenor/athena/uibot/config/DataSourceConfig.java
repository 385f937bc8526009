/*
 * Creates the application's primary Druid connection pool as bean dbDataSource, with its settings
 * bound from properties under spring.datasource.druid.business.
 */
package com.drarenor.athena.uibot.config;

import com.alibaba.druid.pool.DruidDataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * @description: 数据源配置类
 */
@Configuration
public class DataSourceConfig {
    private static final String DATASOURCE_NAME = "dbDataSource";
    private static final String BUSINESS_DATASOURCE_PREFIX = "spring.datasource.druid.business";

    @Primary
    @Bean(name = "dbDataSource")
    @ConfigurationProperties(prefix = BUSINESS_DATASOURCE_PREFIX)
    public DruidDataSource druidDataSource(){
        return new DruidDataSource();
    }
}
