/*
 * Reads, removes and inserts NewConversation documents: stale ones are selected by age, and others
 * are removed by their from and to values.
 */
package com.drarenor.athena.ania.mongo.repository;

import cn.hutool.core.date.DateUtil;

import com.drarenor.athena.ania.mongo.domain.NewConversation;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class NewConversationMgDao extends CommonAsaMgDao<NewConversation> {

    public NewConversationMgDao(MongoTemplate template) {
        super(template);
        entityClass = NewConversation.class;
    }

    /**
     * 查询创建时间早于一天前的会话
     */
    public List<NewConversation> find(){
        Query query = new Query();
        // DateUtil.yesterday() is the current time minus one day, so only conversations created
        // more than 24 hours ago match.
        query.addCriteria(Criteria.where("createTime").lt(DateUtil.yesterday()));
        return template.find(query,NewConversation.class);
    }
    /**
     * 删除会话
     * @param from
     * @param to
     */
    public void remove(String from,String to){
        Query query = new Query();
        query.addCriteria(Criteria.where("from").is(from));
        query.addCriteria(Criteria.where("to").is(to));
        // Removes every conversation with this exact from and to pair; the reverse pair is a
        // different match and stays.
        template.remove(query,NewConversation.class);
    }
    /**
     * 增加会话
     */
    @Override
    public NewConversation insert(NewConversation newConversation) {
        // insert, unlike save, fails if a document with the same id already exists.
        return template.insert(newConversation);
    }
}
