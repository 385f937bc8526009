/*
 * Defines the shared business task pool as a bean that is shut down together with the context.
 */
package com.drarenor.athena.config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ThreadPoolConfig {

    @Bean(name = "businessTaskProcessPool", destroyMethod = "shutdown")
    public ThreadPoolExecutor businessTaskProcessPool() {
        // Keeps 5 core threads and grows toward 20 only once the 1000-slot queue is full; extra
        // threads that stay idle end after 60 seconds. When 20 threads are busy and the queue is
        // full, the submitting thread runs the task itself.
        return new ThreadPoolExecutor(5, 20, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(1000),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }
}
