/*
 * Declares the message operations of a conversation: storing and updating a message, receiving a
 * non-streamed reply, and listing or querying messages.
 */
package com.drarenor.athena.ania.service.conversation;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.ConversationReceiveDto;
import com.drarenor.athena.ania.dto.conversation.ChatMessageQueryDto;
import com.drarenor.athena.ania.dto.conversation.ConversationMsgListVo;
import com.drarenor.athena.ania.dto.conversation.ConversationMsgQueryDto;
import com.drarenor.athena.ania.dto.conversation.MessageQueryDto;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.vo.ChatMessageListVo;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

public interface ConversationMessageService {
    void sendMessage(ConversationMessage msg);

    void updateMessage(ConversationMessage conversationMessage);

    /**
     * 接收消息-非流式
     * @param message
     */
    ConversationMessage conversationReceive(ConversationReceiveDto message);

    ConversationMsgListVo list(ConversationMsgQueryDto queryDto);

    /**
     * The two queryMessage overloads differ by query type: this one returns a wrapped list view,
     * the one below returns the stored messages themselves, and both take the authenticated user.
     */
    ResultBean<ChatMessageListVo> queryMessage(ChatMessageQueryDto chatMessage, AuthoredUser su);

    List<ConversationMessage> queryMessage(MessageQueryDto messageQueryDto, AuthoredUser su);
}
