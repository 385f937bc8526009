/*
 * Declares a named transaction manager and a thread pool, and switches on @Async and @Retryable
 * processing for the module.
 */
package com.drarenor.athena.schedulemanager.core.config;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Transaction manager, log executor and retry support that the schedule services name.
 */
@Configuration
@EnableAsync
@EnableRetry
public class ScheduleManagerConfig {

    @Bean("schedule-dw-transactionManager")
    public DataSourceTransactionManager scheduleTransactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean("scheduleTaskExecutor")
    public ThreadPoolTaskExecutor scheduleTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // The pool has two core threads and up to eight. With the default unbounded queue it grows
        // past two only once the queue fills, so in practice it stays at two.
        executor.setCorePoolSize(2);
        executor.setMaxPoolSize(8);
        executor.setThreadNamePrefix("schedule-log-");
        return executor;
    }
}
