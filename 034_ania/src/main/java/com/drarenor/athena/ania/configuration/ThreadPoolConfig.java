/*
 * Declares four executor beans with separate sizing, rejection and tracing. The beans are
 * taskExecutorKnow, assistantListExecutor, migrateMessageThreadPool and streamMessage.
 */
package com.drarenor.athena.ania.configuration;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.navercorp.pinpoint.sdk.v1.concurrent.TraceExecutors;

import io.micrometer.core.instrument.util.NamedThreadFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ThreadPoolConfig {

    public static final int MIGRATE_MESSAGE_QUEUE_SIZE = 500;
    /**
     * With 100 core threads and a 5000-slot queue, threads beyond 100 start only once the queue is
     * full. At 500 threads with a full queue, AbortPolicy throws RejectedExecutionException. The
     * result is wrapped with Pinpoint's TraceExecutors.
     */
    @Bean("taskExecutorKnow")
    public Executor taskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(100);
        executor.setMaxPoolSize(500);
        executor.setQueueCapacity(5000);
        executor.setKeepAliveSeconds(60);
        executor.setThreadNamePrefix("knowledge");
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        executor.initialize();
        return TraceExecutors.wrapExecutor(executor, true);
    }

    @Bean("assistantListExecutor")
    public ExecutorService assistantListExecutor() {
        // Queue of only 100; once 500 threads are busy and the queue is full, CallerRunsPolicy
        // runs the task on the submitting thread instead of rejecting it.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(20, 500, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(100), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.CallerRunsPolicy());
        // The TTL wrapper passes TransmittableThreadLocal values into pooled tasks; the Pinpoint
        // wrapper is applied on top.
        return TraceExecutors.wrapExecutorService(com.alibaba.ttl.threadpool.TtlExecutors.getTtlExecutorService(threadPoolExecutor), true);
    }
    
    @Bean("migrateMessageThreadPool")
    public ThreadPoolExecutor migrateMessageThreadPool() {
        // One core thread, growing to at most 5 only after 500 tasks are queued. Idle extra
        // threads live 40 minutes. Further submissions are aborted with an exception.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 5, 40, TimeUnit.MINUTES, new ArrayBlockingQueue<>(MIGRATE_MESSAGE_QUEUE_SIZE), new NamedThreadFactory("m_m"), new ThreadPoolExecutor.AbortPolicy());
        // Starts the single core thread at bean creation rather than on the first submit.
        threadPoolExecutor.prestartAllCoreThreads();
        return threadPoolExecutor;
    }

    /**
     * The bean is named "streamMessage" after the method. Unlike the other pools it has no tracing
     * wrapper. When full, tasks run on the caller.
     */
    @Bean
    public Executor streamMessage() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(5);
        executor.setMaxPoolSize(100);
        executor.setQueueCapacity(2000);
        executor.setKeepAliveSeconds(60);
        executor.setThreadNamePrefix("stream_message");
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        executor.initialize();
        return executor;
    }
}
