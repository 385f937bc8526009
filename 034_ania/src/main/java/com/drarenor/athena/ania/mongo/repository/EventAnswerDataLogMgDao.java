/*
 * Queries EventAnswerDataLog documents by optional requestId and traceId, and exposes the injected
 * Spring Data repository through a getter. The template is passed to CommonAsaMgDao and also kept
 * in its own field, and findList runs its query on that field.
 */
package com.drarenor.athena.ania.mongo.repository;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.mongo.domain.EventAnswerDataLog;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class EventAnswerDataLogMgDao extends CommonAsaMgDao<EventAnswerDataLog> {
    private MongoTemplate mongoTemplate;
    public EventAnswerDataLogMgDao(MongoTemplate template) {
        super(template);
        mongoTemplate = template;
        entityClass = EventAnswerDataLog.class;
    }

    @Resource
    private EventAnswerDataLogDao eventAnswerDataLogDao;

    public EventAnswerDataLogDao getEventAnswerDataLogDao() {
        return eventAnswerDataLogDao;
    }

    /**
     * 多条件查询
     * @param eventAnswerDataLog
     * @return
     */
    @Override
    public List<EventAnswerDataLog> findList(EventAnswerDataLog eventAnswerDataLog) {

        Query query = new Query();

        // Each blank filter is left out, so with both requestId and traceId blank the empty query
        // returns every log document.
        if (StrUtil.isNotBlank(eventAnswerDataLog.getRequestId())) {
            query.addCriteria(Criteria.where("requestId").is(eventAnswerDataLog.getRequestId()));
        }

        if (StrUtil.isNotBlank(eventAnswerDataLog.getTraceId())) {
            query.addCriteria(Criteria.where("traceId").is(eventAnswerDataLog.getTraceId()));
        }

        return mongoTemplate.find(query, EventAnswerDataLog.class);
    }
}
