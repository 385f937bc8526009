package com.drarenor.athena.ania.service.assistant.strategy;

/**
 * History (deployer-built) assistants.
 */
public interface HistoryAssistantService {

    /**
     * Makes the assistant's current deployment the one its users see, and links it to its
     * applications.
     */
    void publish(String assistantCode);
}
