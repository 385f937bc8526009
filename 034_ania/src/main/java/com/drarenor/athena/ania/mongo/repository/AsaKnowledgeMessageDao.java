/*
 * Spring Data repository for AsaKnowledgeMessage with String ids and three lookups derived from
 * method names.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AsaKnowledgeMessageDao extends MongoRepository<AsaKnowledgeMessage, String> {

    /**
     * Returns the messages whose id is in the list.
     */
    List<AsaKnowledgeMessage> findByIdIn(List<String> ids);

    /**
     * Same as findByIdIn, but only the messages belonging to userId.
     */
    List<AsaKnowledgeMessage> findByUserIdAndIdIn(String userId, List<String> ids);

    /**
     * Returns a list because several messages can share one msgId.
     */
    List<AsaKnowledgeMessage> findByMsgId(String msgId);

}
