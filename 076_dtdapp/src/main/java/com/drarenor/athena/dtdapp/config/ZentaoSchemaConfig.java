/*
 * When ztdata.init-schema is true, runs the classpath script db/zentao-schema.sql once at startup
 * against the ztDataSource bean, through a DataSourceInitializer.
 */
package com.drarenor.athena.dtdapp.config;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * With ztdata.init-schema=true (a local Zentao database), creates the Zentao tables that are missing.
 */
@Configuration
@ConditionalOnProperty(name = "ztdata.init-schema", havingValue = "true")
public class ZentaoSchemaConfig {

    @Bean
    public DataSourceInitializer ztDataSourceInitializer(@Qualifier("ztDataSource") DataSource dataSource) {
        DataSourceInitializer initializer = new DataSourceInitializer();
        initializer.setDataSource(dataSource);
        // The populator has continueOnError false by default, so any failing statement makes
        // initialization throw and stops startup; the script's statements therefore have to
        // succeed against tables that already exist.
        initializer.setDatabasePopulator(new ResourceDatabasePopulator(new ClassPathResource("db/zentao-schema.sql")));
        return initializer;
    }
}
