package com.drarenor.athena.ai.generate.tools.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

/**
 * Registers the GenerateToolsService implementations, their steps and the Scl mappers in the application that
 * puts this library on its classpath.
 */
@AutoConfiguration
@ComponentScan(basePackages = "com.drarenor.athena.ai.generate.tools",
        excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = GenerateToolsAutoConfiguration.class))
@MapperScan("com.drarenor.athena.ai.generate.tools.db.mapper")
public class GenerateToolsAutoConfiguration {
}
