/*
 * Search over the signed-in user's conversation messages: one call returns a keyword result page
 * with a more-results flag, the other returns the latest latelyNum entries.
 */
package com.drarenor.athena.ania.service.message;

import com.drarenor.athena.ania.dto.conversation.ConversationSearchDto;
import com.drarenor.athena.ania.dto.conversation.MessageSearchLatelyDto;
import com.drarenor.athena.ania.mongo.domain.ConversationMessageSearch;
import com.drarenor.athena.ania.vo.ChatMessageSearchListVo;

import java.util.List;

/**
 * Search of the signed-in user's conversation messages by keyword.
 */
public interface ConversationMessageSearchService {

    ChatMessageSearchListVo search(ConversationSearchDto dto);

    List<ConversationMessageSearch> latelySearchMessage(MessageSearchLatelyDto dto);
}
