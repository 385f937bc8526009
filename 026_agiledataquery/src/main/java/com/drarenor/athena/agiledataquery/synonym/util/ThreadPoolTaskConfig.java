/*
 * Registers the executor bean named "taskExecutor" and enables Spring's @Async processing, so
 * asynchronous work runs on threads prefixed "Synonym-Service-".
 */
package com.drarenor.athena.agiledataquery.synonym.util;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
public class ThreadPoolTaskConfig {
    // 核心线程池大小
    private static final int corePoolSize = 10;
    // 最大可创建的线程数
    private static final int maxPoolSize = 50;
    // 队列最大长度
    private static final int queueCapacity = 5;
    // 线程池维护线程所允许的空闲时间
    private static final int keepAliveTime = 5;

    private static final String threadNamePrefix = "Synonym-Service-";

    /**
     * Tasks first fill 10 threads, then a queue of 5, then extra threads up to 50. With 50 busy
     * and 5 queued, the 56th concurrent task runs on the submitting thread under CallerRunsPolicy,
     * which slows the caller instead of dropping work. Threads beyond the core 10 end after 5 idle
     * seconds.
     */
    @Bean("taskExecutor")
    public ThreadPoolTaskExecutor taskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        executor.setQueueCapacity(queueCapacity);
        executor.setKeepAliveSeconds(keepAliveTime);
        executor.setThreadNamePrefix(threadNamePrefix);
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        executor.initialize();
        return executor;
    }

}
