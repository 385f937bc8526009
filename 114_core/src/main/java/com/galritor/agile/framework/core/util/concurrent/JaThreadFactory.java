/*
 * Creates the threads an executor asks for, naming each one from a fixed prefix and a counter that
 * the factory's calls share.
 */
package com.galritor.agile.framework.core.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named prefix-1, prefix-2 ...
 */
public class JaThreadFactory implements ThreadFactory {

    private final String prefixName;

    /**
     * The counter starts at zero, so the first thread is prefix-1. Because the increment is
     * atomic, concurrent calls never get the same number.
     */
    private final AtomicInteger number = new AtomicInteger(0);

    public JaThreadFactory(String prefixName) {
        this.prefixName = prefixName;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, prefixName + "-" + number.incrementAndGet());
        // Daemon threads do not keep the JVM running once all other threads have finished.
        thread.setDaemon(true);
        return thread;
    }
}
