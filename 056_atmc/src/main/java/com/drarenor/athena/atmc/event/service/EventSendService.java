/*
 * Declares publishing one event message string to the message broker.
 */
package com.drarenor.athena.atmc.event.service;

/**
 * EventSendService
 */
public interface EventSendService {
    void sendEventMqMessage(String message);
}
