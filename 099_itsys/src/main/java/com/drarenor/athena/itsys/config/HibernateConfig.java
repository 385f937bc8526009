/*
 * Builds the itsys Hibernate setup: a session factory over the application DataSource, plus a
 * HibernateTemplate and a transaction manager named itsysTransactionManager, both on that factory.
 * Spring exposes the SessionFactory that LocalSessionFactoryBean produces, and that is how the
 * other two beans receive it.
 */
package com.drarenor.athena.itsys.config;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Hibernate 5 的 SessionFactory、HibernateTemplate 与 itsysTransactionManager
 */
@Configuration
@EnableTransactionManagement
public class HibernateConfig {

    @Bean
    public LocalSessionFactoryBean sessionFactory(DataSource dataSource,
                                                  @Value("${itsys.hibernate.hbm2ddl-auto:update}") String hbm2ddlAuto) {
        LocalSessionFactoryBean tFactory = new LocalSessionFactoryBean();
        tFactory.setDataSource(dataSource);
        // Only entities in this package are mapped.
        tFactory.setPackagesToScan("com.drarenor.athena.itsys.model");
        // Maps camelCase names to snake_case; for example, processSerialNumber becomes the column
        // process_serial_number.
        tFactory.setPhysicalNamingStrategy(new CamelCaseToUnderscoresNamingStrategy());
        Properties tProperties = new Properties();
        // Defaults to update when itsys.hibernate.hbm2ddl-auto is not set, so Hibernate adds
        // missing tables and columns at start-up.
        tProperties.put("hibernate.hbm2ddl.auto", hbm2ddlAuto);
        tFactory.setHibernateProperties(tProperties);
        return tFactory;
    }

    @Bean
    public HibernateTemplate hibernateTemplate(SessionFactory sessionFactory) {
        return new HibernateTemplate(sessionFactory);
    }

    @Bean(name = "itsysTransactionManager")
    public HibernateTransactionManager itsysTransactionManager(SessionFactory sessionFactory) {
        return new HibernateTransactionManager(sessionFactory);
    }
}
