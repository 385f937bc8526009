package com.drarenor.athena.executionengine.service.facade.execution.asyc;

public interface IAsyncExecutor {

    /**
     * Queues a task for asynchronous execution.
     */
    void addTask(AsyncTask asyncTask);
}
