/*
 * Spring Data repository for EventAnswerDataLog documents keyed by String ids. findByRequestId is
 * derived from its name and returns every log whose requestId equals the argument.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.EventAnswerDataLog;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EventAnswerDataLogDao extends MongoRepository<EventAnswerDataLog, String> {

    /**
     * 根据requestId查询
     * @param requestId
     * @return
     */
    List<EventAnswerDataLog> findByRequestId(String requestId);
}
