/*
 * Builds a separate MyBatis-Plus stack for the engine database. It has a Druid data source bound
 * to spring.datasource.engine properties, and a session factory on that source with camel-case
 * mapping and an interceptor chain. A transaction manager shares the same data source, and the
 * mapper scan assigns the session template to every mapper in the repository package. The factory,
 * template and transaction manager are marked Primary, so unqualified injections of those types
 * resolve here.
 */
package com.drarenor.athena.executionengine.core.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceBuilder;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.config.GlobalConfig;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.BlockAttackInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.DynamicTableNameInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.OptimisticLockerInnerInterceptor;
import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;
import com.drarenor.athena.executionengine.core.holder.RecordTableNameHandler;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

@Configuration
@MapperScan(value = "com.drarenor.athena.executionengine.repository", sqlSessionTemplateRef = "engineSqlSessionTemplate")
public class EngineMyBatisPlusConfig {

    @Bean("engineDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.engine")
    public DruidDataSource engineDataSource() {
        // The builder returns an unconfigured pool; ConfigurationProperties on the bean method
        // then binds the prefixed properties onto it.
        return DruidDataSourceBuilder.create().build();
    }

    @Bean(name = "engineExecutionSessionFactory")
    @Primary
    public SqlSessionFactory createSqlSession(@Qualifier("engineDataSource") DataSource engineDataSource) throws Exception{
        MybatisSqlSessionFactoryBean bean = new MybatisSqlSessionFactoryBean();
        bean.setDataSource(engineDataSource);
        // Calling bean methods directly is fine inside a Configuration class, because Spring's
        // proxy returns the existing singleton beans instead of new objects. globalConfig is
        // private, so it produces a fresh instance on each call.
        bean.setConfiguration(engineMybatisConfiguration());
        bean.setGlobalConfig(globalConfig());
        bean.setPlugins(new Interceptor[]{engineMybatisPlusInterceptor()});
        return bean.getObject();
    }

    /**
     * @description mybatis配置
     * 设置了sql语句中下划线转驼峰的逻辑true
     */
    @Bean("engineMybatisConfiguration")
    public MybatisConfiguration engineMybatisConfiguration () {
        MybatisConfiguration mybatisConfiguration = new MybatisConfiguration();
        mybatisConfiguration.setMapUnderscoreToCamelCase(true);
        return mybatisConfiguration;
    }

    private GlobalConfig globalConfig() {
        GlobalConfig globalConfig = new GlobalConfig();
        globalConfig.setDbConfig(dbConfig());
        return globalConfig;
    }

    private GlobalConfig.DbConfig dbConfig() {
        return new GlobalConfig.DbConfig();
    }

    //拦截器
    @Bean("engineMybatisPlusInterceptor")
    public MybatisPlusInterceptor engineMybatisPlusInterceptor() {
        // Inner interceptors run in the order added: table-name rewriting first, then optimistic
        // locking on version fields, then BlockAttack, which rejects UPDATE or DELETE statements
        // without a WHERE clause.
        MybatisPlusInterceptor interceptor=new MybatisPlusInterceptor();
        //「动态表名」插件 多表
        DynamicTableNameInnerInterceptor dynamicTableNameInnerInterceptor = new DynamicTableNameInnerInterceptor();
        //动态表名处理器
        dynamicTableNameInnerInterceptor.setTableNameHandler(new RecordTableNameHandler(TABLE_NAME_ADD_MONTH));
        interceptor.addInnerInterceptor(dynamicTableNameInnerInterceptor);

        interceptor.addInnerInterceptor(new OptimisticLockerInnerInterceptor());
        interceptor.addInnerInterceptor(new BlockAttackInnerInterceptor());
        return interceptor;
    }

    //事务管理器
    @Bean(name = "engineTransactionManager")
    @Primary
    public DataSourceTransactionManager engineTransactionManager(@Qualifier("engineDataSource") DataSource engineDataSource) {
        return new DataSourceTransactionManager(engineDataSource);
    }

    /**
     * This array is static, so it is set before any bean method passes it to
     * RecordTableNameHandler, even though it is declared below that use. The array is empty.
     */
    private static final String[] TABLE_NAME_ADD_MONTH = {};

    //注册sql会话模板
    @Bean(name = "engineSqlSessionTemplate")
    @Primary
    public SqlSessionTemplate engineSqlSessionTemplate(@Qualifier("engineExecutionSessionFactory") SqlSessionFactory engineExecutionSessionFactory) {
        // Mappers use this thread-safe SqlSession wrapper. It joins transactions run by the
        // transaction manager above because both use engineDataSource.
        return new SqlSessionTemplate(engineExecutionSessionFactory);
    }
}
