/*
 * Reads and queries MessageFeedbackPushException documents through the shared CommonAsaMgDao base.
 * Its only query of its own selects documents whose retryCount is still below three.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.MessageFeedbackPushException;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class MessageFeedbackPushExceptionMgDao extends CommonAsaMgDao<MessageFeedbackPushException> {

    public MessageFeedbackPushExceptionMgDao(MongoTemplate mongoTemplate) {
        super(mongoTemplate);
        this.entityClass = MessageFeedbackPushException.class;
    }

    public List<MessageFeedbackPushException> findRetryCount(){
        Query query = new Query();
        // The comparison is strict, so a document at retryCount 3 or more is excluded. No sort,
        // skip or limit is set on this query.
        query.addCriteria(Criteria.where("retryCount").lt(3));
        return this.findList(query);
    }
}
