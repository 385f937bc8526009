/*
 * Declares the per-conversation counters for the highest message index and the read index, with
 * methods to create, raise, reset and read them.
 */
package com.drarenor.athena.ania.service.conversation;

public interface ConversationIndexService {
    void initConversationIndex(String conversationId);
    /**
     * The implementation returns the new index and gives up after three conflicting attempts.
     */
    Integer incrementIndex(String userId, String conversationId);
    void resetMaxIndex(String userId, int maxIndex, String conversationId);

    Integer getMaxIndex(String userId, String conversationId, Integer agentType);

    Integer getReadIndex(String userId, String conversationId);

    void updateConversationMaxIndex(String userId, String conversationId, int index);
    void updateConversationReadIndex(String userId, String conversationId, int index);
    void resetReadIndex(String userId, String conversationId, int index);
}
