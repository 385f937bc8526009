/*
 * Holds a shared thread pool and two integer constants as interface fields, which are implicitly
 * public, static and final.
 */
package com.drarenor.athena.agiledataquery.constant;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public interface Constants
{
    /**
     * Keeps 30 core threads and adds threads up to 200 only once the 100-slot queue is full. Extra
     * idle threads end after 60 seconds, and when both pool and queue are full the submitting
     * thread runs the task itself.
     */
    ExecutorService APP_EXECUTE_POOL = new ThreadPoolExecutor(
            30,
            200,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(100),
            new ThreadPoolExecutor.CallerRunsPolicy()
    );
    /* appType of the agile-data applications */
    Integer six = 6;
    Integer twelve = 12;
}
