/*
 * Writes and reads user feedback on messages, keyed by conversationId and messageId.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.MessageFeedback;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class MessageFeedbackMgDao extends CommonAsaMgDao<MessageFeedback>{

    public MessageFeedbackMgDao(MongoTemplate template) {
        super(template);
        entityClass = MessageFeedback.class;
    }

    /**
     * upsert反馈
     */
    public void upsert(MessageFeedback messageFeedback){
        // Each call overwrites action, FeedbackDetail and modifyTime (epoch milliseconds) on the
        // document for that conversation and message. When none exists, upsert inserts one holding
        // both ids and these fields, so repeated feedback updates one record.
        Query query = new Query();
        query.addCriteria(Criteria.where("conversationId").is(messageFeedback.getConversationId()));
        query.addCriteria(Criteria.where("messageId").is(messageFeedback.getMessageId()));
        Update update = new Update();
        update.set("action", messageFeedback.getAction());
        update.set("FeedbackDetail", messageFeedback.getFeedbackDetail());
        update.set("modifyTime", System.currentTimeMillis());
        template.upsert(query,update,entityClass);
    }

    public List<MessageFeedback> findByMessageIds(List<String> messageIds) {
        // Returns the feedback for any message in the list, across conversations.
        return template.find(new Query(Criteria.where("messageId").in(messageIds)), entityClass);
    }
}
