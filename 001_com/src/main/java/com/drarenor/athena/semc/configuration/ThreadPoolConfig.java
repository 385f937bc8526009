/*
 * Builds the application's async executor and makes it the default for @Async methods through
 * AsyncConfigurer. It also installs a handler that logs exceptions thrown by async methods that
 * return no Future. The pool is wrapped with TtlExecutors so the caller's transmittable
 * thread-local values carry over to pooled threads, on top of the task decorator set on it.
 */
package com.drarenor.athena.semc.configuration;

import com.alibaba.ttl.threadpool.TtlExecutors;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 线程池配置
 *
 */
@Configuration
public class ThreadPoolConfig implements AsyncConfigurer {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolConfig.class);

    @Bean(value = "semcAsyncExecutor")
    public Executor asyncTaskExecutor() {
        // Threads beyond the 8 core ones are created only once the 10000-slot queue is full, so up
        // to 64 threads run only under a heavy backlog. When both the queue and all 64 threads are
        // busy, CallerRunsPolicy runs the task on the submitting thread.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();

        // 核心线程数
        executor.setCorePoolSize(8);

        //允许的最大线程数
        executor.setMaxPoolSize(64);

        // 队列大小
        executor.setQueueCapacity(10000);
        //线程最大空闲时间(秒)
        executor.setKeepAliveSeconds(60);

        // 线程名称前缀（用于监控）
        executor.setThreadNamePrefix("semc-async-");

        // 优雅关闭配置（应用关闭时等待任务完成）
        executor.setWaitForTasksToCompleteOnShutdown(true);

        // 装饰器（用于MDC日志上下文传递）
        executor.setTaskDecorator(new MdcTaskDecorator());

        // 拒绝策略（主线程兜底）
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

        // 初始化线程池
        executor.initialize();
        // initialize must run before this wrap. The bean is exposed as the wrapped Executor rather
        // than as the ThreadPoolTaskExecutor itself.
        return TtlExecutors.getTtlExecutor(executor);
    }

    @Override
    public Executor getAsyncExecutor() {
        // Calls the @Bean method. In a @Configuration class Spring's proxy returns the existing
        // singleton, so this does not build a second pool.
        return asyncTaskExecutor();
    }

    @Override
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        return new MyAsyncExceptionHandler();
    }

    /**
     * Logs the method name and its arguments joined by commas. The exception is passed last so
     * SLF4J prints its stack trace.
     */
    private static class MyAsyncExceptionHandler implements AsyncUncaughtExceptionHandler {
        @Override
        public void handleUncaughtException(Throwable throwable, Method method, Object... objects) {
            log.warn("MyAsyncExceptionHandler：{}，{}", method.getName(), StringUtils.join(objects, ","), throwable);
        }
    }
}
