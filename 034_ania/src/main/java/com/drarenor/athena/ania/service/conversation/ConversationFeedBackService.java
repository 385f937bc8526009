/*
 * Declares how feedback events on conversation messages are recorded and how stored feedback
 * records are looked up by message id.
 */
package com.drarenor.athena.ania.service.conversation;

import com.drarenor.athena.ania.dto.conversation.ConversationEventDto;

import com.drarenor.athena.ania.mongo.domain.MessageFeedback;

import java.util.List;

public interface ConversationFeedBackService {
    void report(ConversationEventDto dto);

    List<MessageFeedback> findByMessageIds(List<String> messageIds);
}
