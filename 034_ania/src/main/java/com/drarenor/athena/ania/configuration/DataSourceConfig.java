/*
 * Defines the primary Druid connection pool and a JDBC transaction manager bound to it.
 */
package com.drarenor.athena.ania.configuration;

import com.alibaba.druid.pool.DruidDataSource;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

@Configuration
public class DataSourceConfig {
    private static final Logger log = LoggerFactory.getLogger(DataSourceConfig.class);

    /**
     * 数据源名称
     */
    private static final String DATASOURCE_NAME = "dbDataSource";

    @Value("${spring.datasource.druid.max-active:8}")
    private int maxActive;

    @Value("${spring.datasource.druid.initial-size:0}")
    private int initialSize;

    @Value("${spring.datasource.druid.min-idle:0}")
    private int minIdle;

    private static final String BUSINESS_DATASOURCE_PREFIX = "spring.datasource.druid.business";

    /**
     * The pool sizes are set here first, and Spring then binds spring.datasource.druid.business.*
     * onto the returned object. So, for example, business.max-active=20 overrides a max-active of
     * 8 set above.
     */
    @Primary
    @Bean(name = DATASOURCE_NAME)
    @ConfigurationProperties(prefix = BUSINESS_DATASOURCE_PREFIX)
    public DruidDataSource druidDataSource(){
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setMaxActive(maxActive);
        dataSource.setInitialSize(initialSize);
        dataSource.setMinIdle(minIdle);
        return dataSource;
    }

    @Bean(name = "dataSourceTransactionManager")
    @DependsOn(DATASOURCE_NAME)
    public DataSourceTransactionManager transactionManager(DataSource dataSource){
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager();
        transactionManager.setDataSource(dataSource);
        return transactionManager;
    }

}
