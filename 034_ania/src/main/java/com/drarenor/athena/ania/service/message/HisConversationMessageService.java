package com.drarenor.athena.ania.service.message;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.HisConversationMessageDto;
import com.drarenor.athena.ania.entity.im.ImSendMsgResult;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

/**
 * Messages of the conversations with history assistants (one long conversation per user and
 * assistant), in the IM message form that the IM-era callers read.
 */
public interface HisConversationMessageService {

    /**
     * The user's conversation with the assistant; null when there is none.
     */
    Conversation queryConversation(String assistantCode, String userId, String tenantId);

    /**
     * This always creates a new long conversation with fresh conversation and section ids. It does
     * not look for an existing one.
     */
    Conversation creatConversation(Assistant assistant, String userId, String tenantId);

    /**
     * At most size messages of the conversation (of the section, when given) before index, newest
     * first.
     */
    List<ConversationMessage> queryMessage(String userId, String tenantId, String conversationId, String sectionId, Integer index, int size);

    /**
     * Null or empty input gives an empty list.
     */
    List<HisConversationMessageDto> convertImMessageLog(List<ConversationMessage> messages);

    /**
     * Only messages of the given user and tenant are returned, so ids of other users' messages
     * yield nothing.
     */
    List<HisConversationMessageDto> queryMessagesByIds(List<String> messageIds, AuthoredUser user);

    /**
     * The user's latest num messages with the assistant named skillType in mapParam.
     */
    List<HisConversationMessageDto> latelyMessage(Map<String, Object> mapParam, AuthoredUser user, int num);

    /**
     * This returns true only when a stored message was actually modified.
     */
    boolean updateMessageExt(ConversationMessage message);

    void sendMessage(ConversationMessage message);

    /**
     * Puts a message from another program (userId, skillType, msgType, msgBody, msgExt) into the
     * user's conversation with the assistant.
     */
    ResultBean<ImSendMsgResult> sendMessage(Map mapParam, AuthoredUser authoredUser);
}
