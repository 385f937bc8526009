package com.drarenor.athena.semc.configuration;

import com.drarenor.athena.appcore.util.SpringUtil;

import org.springframework.boot.autoconfigure.quartz.SchedulerFactoryBeanCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * quartz.DruidPoolingconnectionProvider takes the DataSource from SpringUtil, so SpringUtil is made ready before the
 * scheduler is built, whichever bean asks for the scheduler first.
 */
@Configuration
public class QuartzConfig {

    /**
     * The unused SpringUtil parameter is the point: it forces SpringUtil to be created before any
     * SchedulerFactoryBean. The customizer itself changes nothing.
     */
    @Bean
    public SchedulerFactoryBeanCustomizer springUtilFirstCustomizer(SpringUtil springUtil) {
        return schedulerFactoryBean -> { };
    }
}
