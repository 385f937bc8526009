/*
 * Reads conversation search records from MongoDB for one user of one tenant, filtering every query
 * on both userId and tenantId. find narrows further by optional conversation and keyword and
 * returns one page, while findLately returns the newest entries by descending index. Queries run
 * through the template and entity class inherited from CommonAsaMgDao, which the constructor sets.
 * The injected Spring Data repository is only handed out through its getter.
 */
package com.drarenor.athena.ania.mongo.repository;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.dto.conversation.ConversationSearchDto;
import com.drarenor.athena.ania.mongo.domain.ConversationMessageSearch;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class ConversationMessageSearchMgDao extends CommonAsaMgDao<ConversationMessageSearch> {
    @Resource
    private ConversationMessageSearchDao conversationMessageSearchDao;

    public ConversationMessageSearchMgDao(MongoTemplate template) {
        super(template);
        // entityClass must be set here because every query below passes it to the template.
        entityClass = ConversationMessageSearch.class;
    }

    /**
     * 查询会话搜索消息列表
     */
    public List<ConversationMessageSearch> find(ConversationSearchDto searchInfo, AuthoredUser authoredUser){
        Query query = new Query();
        query.addCriteria(Criteria.where("userId").is(authoredUser.getUserId()));
        query.addCriteria(Criteria.where("tenantId").is(authoredUser.getTenantId()));
        if (StrUtil.isNotBlank(searchInfo.getConversationId())){
            query.addCriteria(Criteria.where("conversationId").is(searchInfo.getConversationId()));
        }
        if (StrUtil.isNotBlank(searchInfo.getKeyword())){
            // 关键字按字面匹配，不作为正则表达式解释
            Pattern pattern= Pattern.compile("^.*"+Pattern.quote(searchInfo.getKeyword())+".*$", Pattern.CASE_INSENSITIVE);
            query.addCriteria(Criteria.where("keyword").regex(pattern));
        }
        // pageNum counts from 1: pageNum 3 with pageSize 10 skips 20 records and returns records
        // 21 to 30, in the store's natural order since no sort is set.
        query.skip((long) (searchInfo.getPageNum() - 1) *searchInfo.getPageSize());
        query.limit(searchInfo.getPageSize());
        return template.find(query, entityClass);
    }


    /**
     * 查询最近的N条会话搜索消息
     */
    public List<ConversationMessageSearch> findLately(Integer latelyNum, AuthoredUser user) {
        Query query = new Query();
        query.addCriteria(Criteria.where("userId").is(user.getUserId()));
        query.addCriteria(Criteria.where("tenantId").is(user.getTenantId()));
        query.with(Sort.by(Sort.Direction.DESC,"index"));
        query.limit(latelyNum);
        return template.find(query,entityClass);
    }

    public ConversationMessageSearchDao getConversationMessageSearchDao() {
        return conversationMessageSearchDao;
    }
}
