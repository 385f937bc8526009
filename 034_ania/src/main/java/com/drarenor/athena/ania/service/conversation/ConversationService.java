/*
 * Declares the conversation-level operations: listing and looking up conversations, recording read
 * position and message feedback, opening a new section, creating, deleting and retitling
 * conversations, and finding recent conversations for a set of agents. The feedback service in the
 * impl package calls updateMessageFeedback before it stores its own feedback record.
 */
package com.drarenor.athena.ania.service.conversation;

import com.drarenor.athena.ania.common.enums.ConversationTypeEnum;
import com.drarenor.athena.ania.dto.conversation.ConversationListVo;
import com.drarenor.athena.ania.dto.conversation.ConversationQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationReadDto;
import com.drarenor.athena.ania.dto.conversation.ConversationVo;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

public interface ConversationService {

    ConversationListVo getConversations(ConversationQueryDto queryDto);

    ConversationVo getConversationInfo(String conversationId, String agentId);

    ConversationVo getAgentLatestConversationInfo(String agentId);

    void updateMessageFeedback(String conversationId, String messageId, Integer feedbackType);

    /**
     * Reports the outcome of marking the conversation read as a boolean.
     */
    boolean read(ConversationReadDto readIndex, AuthoredUser su);

    String newSection(String conversationId);

    ConversationVo createOrQueryLongDialogueConversationInfo(FusionAssistantVo agentVo, AuthoredUser authoredUser);

    void deleteConversation(List<String> ids, AuthoredUser su);
    void updateConversationTopic(String userId, String conversationId, String topic);

    List<Conversation> queryRecentAgents(List<String> agentIds, int recentSize);

    /**
     * Two overloads share this spelling: one builds the conversation from a user, assistant, id
     * and source, and the other stores an already prepared Conversation.
     */
    Conversation creatConversation(String userId, FusionAssistantVo assistant, String conversationId,String source);

    Conversation getConversation(String userId, ConversationTypeEnum conversationTypeEnum,
                                 String conversationId,String agentId);

    Conversation creatConversation(Conversation conversation);
}
