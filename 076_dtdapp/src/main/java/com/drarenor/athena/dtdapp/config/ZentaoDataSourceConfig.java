/*
 * Sets up a separate, explicitly named MyBatis-Plus stack on its own Druid pool: a data source, a
 * transaction manager, a SqlSessionFactory that loads XML mappers, and a SqlSessionTemplate. The
 * mapper scan wires that template into every interface in the mapperzentao package. The @Qualifier
 * on each parameter keeps these beans from mixing with any other DataSource or factory beans.
 */
package com.drarenor.athena.dtdapp.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;

import javax.sql.DataSource;

import org.apache.ibatis.logging.stdout.StdOutImpl;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

@Configuration
@MapperScan(basePackages = "com.drarenor.athena.dtdapp.mapperzentao", sqlSessionTemplateRef = "ztSqlSessionTemplate")
public class ZentaoDataSourceConfig {

    /**
     * The pool is created with no settings; Spring then binds ztdata.spring.datasource.* onto the
     * returned object, so the URL, credentials and pool sizes come only from configuration.
     */
    @Bean(name = "ztDataSource")
    @ConfigurationProperties(prefix = "ztdata.spring.datasource")
    public DataSource setDataSource() {
        DruidDataSource druidDataSource = new DruidDataSource();
        return druidDataSource;
    }

    @Bean(name = "ztTransactionManager")
    public DataSourceTransactionManager setTransactionManager(@Qualifier("ztDataSource") DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    //sql sessionFactory
    @Bean(name = "ztSqlSessionFactory")
    public SqlSessionFactory setSqlSessionFactory(@Qualifier("ztDataSource") DataSource dataSource) throws Exception {
        MybatisSqlSessionFactoryBean bean = new MybatisSqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        // classpath* searches every classpath root, jars included, for XML files under
        // mappers/zentao.
        bean.setMapperLocations(
                new PathMatchingResourcePatternResolver().getResources("classpath*:mappers/zentao/*.xml"));
        MybatisConfiguration mybatisConfiguration=new MybatisConfiguration();
        // A result column fills only a property with exactly the same name, so a column dept_name
        // stays dept_name and does not become deptName.
        mybatisConfiguration.setMapUnderscoreToCamelCase(false);//不转驼峰
        // Setters and Map puts still run for NULL columns, so a map result keeps the key with a
        // null value instead of dropping it.
        mybatisConfiguration.setCallSettersOnNulls(true);
        mybatisConfiguration.setLogImpl(StdOutImpl.class);  //SQL日志输出到控制台
        bean.setConfiguration(mybatisConfiguration);
        return bean.getObject();
    }

    //sql session template
    @Bean(name = "ztSqlSessionTemplate")
    public SqlSessionTemplate setSqlSessionTemplate(
            @Qualifier("ztSqlSessionFactory") SqlSessionFactory sqlSessionFactory
    ) throws Exception {
        return new SqlSessionTemplate(sqlSessionFactory);
    }

}
