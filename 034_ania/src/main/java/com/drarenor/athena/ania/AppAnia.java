/*
 * Starts the Spring Boot application, either standalone through main or inside an external servlet
 * container through the SpringBootServletInitializer hook. It also switches on servlet component
 * scanning, MyBatis mapper scanning, async execution, retry, caching, scheduling and OpenAPI
 * documentation.
 */
package com.drarenor.athena.ania;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

import springfox.documentation.oas.annotations.EnableOpenApi;

/**
 * DataSourceAutoConfiguration is excluded, so Spring Boot builds no DataSource from
 * spring.datasource properties.
 */
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class})
@ServletComponentScan
@MapperScan("com.drarenor.athena.ania.mapper")
@EnableAsync
@EnableRetry
@EnableCaching
@EnableScheduling
@EnableOpenApi
public class AppAnia extends SpringBootServletInitializer {

    public static void main(String[] args) {
        SpringApplication.run(AppAnia.class, args);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // Only used when the application is deployed into a servlet container, where main is not
        // called; it adds the classpath root as an extra config location.
        return builder.sources(AppAnia.class).properties("spring.config.additional-location=classpath:/");
    }
}
