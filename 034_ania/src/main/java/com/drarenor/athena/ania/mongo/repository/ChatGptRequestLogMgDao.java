/*
 * Looks up logged ChatGPT request records by trace id and prompt name. Its findList override sends
 * the query through the field-injected mongoTemplate rather than the template given to the
 * constructor.
 */
package com.drarenor.athena.ania.mongo.repository;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.mongo.domain.ChatGptRequestLog;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class ChatGptRequestLogMgDao extends CommonAsaMgDao<ChatGptRequestLog> {

    /**
     * Autowired by type after construction, so it is a separate reference from the template handed
     * to the base class.
     */
    @Autowired
    private MongoTemplate mongoTemplate;


    public ChatGptRequestLogMgDao(MongoTemplate template) {
        super(template);
    }

    /**
     * Both filters are optional and combine with AND. isNotBlank skips null, empty and
     * whitespace-only values, so an entity with neither field set returns every log document.
     */
    @Override
    public List<ChatGptRequestLog> findList(ChatGptRequestLog chatGptRequestLog){
        Query chatGptRequestLogQuery = new Query();
        if (StrUtil.isNotBlank(chatGptRequestLog.getTraceId())) {
            chatGptRequestLogQuery.addCriteria(Criteria.where("traceId").is(chatGptRequestLog.getTraceId()));
        }
        if (StrUtil.isNotBlank(chatGptRequestLog.getPromptName())) {
            chatGptRequestLogQuery.addCriteria(Criteria.where("promptName").is(chatGptRequestLog.getPromptName()));
        }

        List<ChatGptRequestLog> chatGptRequestLogList = mongoTemplate.find(chatGptRequestLogQuery, ChatGptRequestLog.class);

        return chatGptRequestLogList;
    }


}
