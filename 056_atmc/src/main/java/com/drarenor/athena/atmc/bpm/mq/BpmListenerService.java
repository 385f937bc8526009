/*
 * Entry points that take raw JSON strings from the process and task queues.
 */
package com.drarenor.athena.atmc.bpm.mq;

/**
 * BpmListenerService
 */
public interface BpmListenerService {
    void consumeProcess(String data);
    void consumeTask(String data);
}
