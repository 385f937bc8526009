/*
 * Builds a Guava AsyncEventBus whose subscribers run on a Spring thread pool sized from the
 * ania.asyncevent.* properties.
 */
package com.drarenor.athena.ania.configuration;

import com.google.common.eventbus.AsyncEventBus;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class AsyncEventConfig {
    @Value("${ania.asyncevent.corePoolSize:5}")
    private Integer corePoolSize;
    @Value("${ania.asyncevent.maxPoolSize:100}")
    private Integer maxPoolSize;
    @Value("${ania.asyncevent.queueCapacity:5000}")
    private Integer queueCapacity;
    @Value("${ania.asyncevent.keepAliveSeconds:60}")
    private Integer keepAliveSeconds;
    @Value("${ania.asyncevent.rejectHandler:discard}")
    private String rejectHandler;

    @Bean
    @Primary
    public AsyncEventBus asyncEventBus() {
        // Inside this @Configuration class, the call returns the container's singleton executor
        // rather than creating a second pool.
        Executor executor = asyncEventBusExecutor();
        return new AsyncEventBus(executor);
    }

    @Bean
    public Executor asyncEventBusExecutor(){
        ThreadPoolTaskExecutor executor =  new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        executor.setQueueCapacity(queueCapacity);
        executor.setKeepAliveSeconds(keepAliveSeconds);
        executor.setThreadNamePrefix("AsyncEventBus");
        // Chooses the rejection policy by name. With the defaults (5 core threads, a queue of
        // 5000, a maximum of 100), extra threads are created only once 5000 tasks are queued.
        // Under discard, a task that arrives while 100 threads are busy and the queue is full is
        // dropped silently. An unrecognised name leaves the executor's own default handler in
        // place.
        if ("abort".equals(rejectHandler)) {
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        } else if ("discard".equals(rejectHandler)) {
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        } else if ("discardOldest".equals(rejectHandler)) {
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        } else if ("callerRuns".equals(rejectHandler)) {
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        }
        executor.initialize();
        return executor;
    }
}
