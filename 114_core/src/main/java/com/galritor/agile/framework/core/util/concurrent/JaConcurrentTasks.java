/*
 * Submits tasks to one executor, by default the shared JaThreadPool one, and lets the caller block
 * until they finish. add starts each task at once.
 */
package com.galritor.agile.framework.core.util.concurrent;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class JaConcurrentTasks {
    public JaConcurrentTasks() {
        this.executorService = JaThreadPool.getExecutorService();
    }

    public JaConcurrentTasks(ExecutorService executorService) {
        this.executorService = executorService;
    }

    private final List<Future<Object>> futureList = new ArrayList<>();
    private final ExecutorService executorService;

    public static JaConcurrentTasks build() {
        return new JaConcurrentTasks();
    }

    public static JaConcurrentTasks build(ExecutorService executorService) {
        return new JaConcurrentTasks(executorService);
    }

    public JaConcurrentTasks add(JaTask task) {
        futureList.add(executorService.submit(task));
        return this;
    }

    /**
     * Waits in insertion order and rethrows the first failure through SneakyThrows, without
     * waiting for later tasks.
     */
    @SneakyThrows
    public void get() {
        for (Future<Object> objectFuture : futureList) {
            objectFuture.get();
        }
    }
}
