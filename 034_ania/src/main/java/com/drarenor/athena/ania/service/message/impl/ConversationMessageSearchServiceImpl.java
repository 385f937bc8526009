/*
 * Runs message searches through ConversationMessageSearchMgDao for the user in the current auth
 * context, which it passes to the DAO together with the request.
 */
package com.drarenor.athena.ania.service.message.impl;

import com.drarenor.athena.ania.dto.conversation.ConversationSearchDto;
import com.drarenor.athena.ania.dto.conversation.MessageSearchLatelyDto;
import com.drarenor.athena.ania.mongo.domain.ConversationMessageSearch;
import com.drarenor.athena.ania.mongo.repository.ConversationMessageSearchMgDao;
import com.drarenor.athena.ania.service.message.ConversationMessageSearchService;
import com.drarenor.athena.ania.vo.ChatMessageSearchListVo;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keyword search of the signed-in user's messages; a full page means more may follow.
 */
@Service
public class ConversationMessageSearchServiceImpl implements ConversationMessageSearchService {

    @Autowired
    private ConversationMessageSearchMgDao conversationMessageSearchMgDao;

    @Override
    public ChatMessageSearchListVo search(ConversationSearchDto dto) {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        List<ConversationMessageSearch> messages = conversationMessageSearchMgDao.find(dto, user);
        ChatMessageSearchListVo vo = new ChatMessageSearchListVo();
        // hasMore is inferred from a full page: 20 results at page size 20 sets it true even if
        // nothing follows, while 19 sets it false.
        vo.setHasMore(messages.size() == dto.getPageSize());
        vo.setMessages(messages);
        return vo;
    }

    @Override
    public List<ConversationMessageSearch> latelySearchMessage(MessageSearchLatelyDto dto) {
        // The count comes from the request, but the user always comes from the auth context.
        return conversationMessageSearchMgDao.findLately(dto.getLatelyNum(), AppAuthContextHolder.getContext().getAuthoredUser());
    }
}
