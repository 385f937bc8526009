/*
 * Supplies the application's task executor, built from Spring Boot's TaskExecutorBuilder and
 * resized by CPU count, unless an Executor bean already exists; @Lazy delays creation until first
 * use.
 */
package com.drarenor.athena.uibot.config;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.task.TaskExecutorBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * <p>
 * description: 任务执行线程池配置
 * </p>
 *
 */
@Configuration
public class TaskExecutionConfig {
    private static final Logger log  = LoggerFactory.getLogger(TaskExecutionConfig.class);
    /**
     * Read once when this configuration is instantiated.
     */
    private final int availableProcessors = Runtime.getRuntime().availableProcessors();
    /**
     * 自定义线程池
     */
    @Lazy
    @Bean(name = { "applicationTaskExecutor", "taskExecutor" })
    @ConditionalOnMissingBean(Executor.class)
    public ThreadPoolTaskExecutor applicationTaskExecutor(TaskExecutorBuilder builder) {
        ThreadPoolTaskExecutor taskExecutor = builder.build();
        // Core size is twice the processor count and max is one more: 4 processors give 8 core and
        // 9 max threads; these override any pool sizes the builder applied.
        int corePoolSize = 2 * availableProcessors;
        int maxPoolSize = corePoolSize + 1;
        taskExecutor.setCorePoolSize(corePoolSize);
        // Threads above core start only once the builder's queue is full.
        taskExecutor.setMaxPoolSize(maxPoolSize) ;
        log.info("=== ThreadPoolTaskExecutor availableProcessors: {}, corePoolSize: {}, maxPoolSize: {}", availableProcessors, corePoolSize, maxPoolSize);
        return taskExecutor;
    }
}
