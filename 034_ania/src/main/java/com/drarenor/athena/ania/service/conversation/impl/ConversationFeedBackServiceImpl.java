/*
 * Records user feedback on a conversation message in two places. The feedback type from the
 * event's detail map is pushed onto the message through ConversationService, then a
 * MessageFeedback record is upserted through MessageFeedbackMgDao. Lookups by message id go
 * straight to that DAO.
 */
package com.drarenor.athena.ania.service.conversation.impl;

import com.drarenor.athena.ania.dto.conversation.ConversationEventDto;
import com.drarenor.athena.ania.mongo.domain.MessageFeedback;
import com.drarenor.athena.ania.mongo.repository.MessageFeedbackMgDao;
import com.drarenor.athena.ania.service.conversation.ConversationFeedBackService;
import com.drarenor.athena.ania.service.conversation.ConversationService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConversationFeedBackServiceImpl implements ConversationFeedBackService {
    @Autowired
    private MessageFeedbackMgDao messageFeedbackMgDao;
    @Autowired
    private ConversationService conversationService;
    @Override
    public void report(ConversationEventDto dto) {
         dto.check();
         Map feedbackDetailMap = dto.getFeedbackDetail();
         // The value is cast directly, so a missing key passes null on to the update, and a value
         // that is not an Integer throws ClassCastException before anything is written.
         Integer feedbackType = (Integer) feedbackDetailMap.get("feedbackType");
         //更新到会话消息上
         conversationService.updateMessageFeedback(dto.getConversationId(),dto.getMessageId(),feedbackType);
         //新建或更新点赞记录
        MessageFeedback messageFeedback = new MessageFeedback();
        messageFeedback.setConversationId(dto.getConversationId());
        messageFeedback.setMessageId(dto.getMessageId());
        messageFeedback.setAction(dto.getAction());
        messageFeedback.setFeedbackDetail(dto.getFeedbackDetail());
        // The record is written only after the message update returns. The method has no
        // @Transactional, so the two writes are separate.
        messageFeedbackMgDao.upsert(messageFeedback);
    }

    @Override
    public List<MessageFeedback> findByMessageIds(List<String> messageIds) {
        return messageFeedbackMgDao.findByMessageIds(messageIds);
    }
}
