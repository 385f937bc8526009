package com.drarenor.athena.ania.service.conversation;

import com.drarenor.athena.ania.dto.conversation.ConversationEventDto;

public interface ConversationFeedBackService {
    /**
     * Stores the feedback on the message and keeps a separate feedback record for it.
     */
    void report(ConversationEventDto dto);
}
