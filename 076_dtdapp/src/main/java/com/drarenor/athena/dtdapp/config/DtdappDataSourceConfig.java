/*
 * Builds the primary MyBatis-Plus stack on one Druid pool: a data source filled from
 * spring.datasource.*, a transaction manager, a session factory and a session template, which
 * @MapperScan binds to the mapper package and its subpackages. Every bean is @Primary, so an
 * unqualified injection of one of these types gets this stack. The beans are wired to each other
 * by name through @Qualifier.
 */
package com.drarenor.athena.dtdapp.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * The app's own (primary) data source, spring.datasource.*: mappers under mapper (XML in mapper/*.xml), with paging.
 */
@Configuration
@MapperScan(basePackages = "com.drarenor.athena.dtdapp.mapper", sqlSessionTemplateRef = "dtdappSqlSessionTemplate")
public class DtdappDataSourceConfig {

    @Primary
    @Bean(name = "dtdappDataSource")
    @ConfigurationProperties(prefix = "spring.datasource")
    public DataSource dtdappDataSource() {
        // An empty pool; Spring binds the spring.datasource.* properties onto it after the method
        // returns, through the @ConfigurationProperties on the method.
        return new DruidDataSource();
    }

    @Primary
    @Bean(name = "dtdappTransactionManager")
    public DataSourceTransactionManager dtdappTransactionManager(@Qualifier("dtdappDataSource") DataSource dataSource) {
        // Being @Primary, this manager handles @Transactional methods that name no transaction
        // manager, and it covers only this data source.
        return new DataSourceTransactionManager(dataSource);
    }

    @Primary
    @Bean(name = "dtdappSqlSessionFactory")
    public SqlSessionFactory dtdappSqlSessionFactory(@Qualifier("dtdappDataSource") DataSource dataSource) throws Exception {
        MybatisSqlSessionFactoryBean bean = new MybatisSqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        bean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/*.xml"));
        // This factory is built by hand, so its configuration is set here in code.
        MybatisConfiguration mybatisConfiguration = new MybatisConfiguration();
        // entity fields carry the column names (project_code), so no camel-case mapping
        mybatisConfiguration.setMapUnderscoreToCamelCase(false);
        bean.setConfiguration(mybatisConfiguration);
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The pagination interceptor turns Page queries into MySQL LIMIT queries and runs the
        // matching count query.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MYSQL));
        bean.setPlugins(interceptor);
        // getObject builds the factory at once and parses the mapper XML, so a broken mapper file
        // fails at startup.
        return bean.getObject();
    }

    @Primary
    @Bean(name = "dtdappSqlSessionTemplate")
    public SqlSessionTemplate dtdappSqlSessionTemplate(@Qualifier("dtdappSqlSessionFactory") SqlSessionFactory sqlSessionFactory) {
        // Mappers go through this template so that their SQL takes part in Spring-managed
        // transactions on this data source.
        return new SqlSessionTemplate(sqlSessionFactory);
    }
}
