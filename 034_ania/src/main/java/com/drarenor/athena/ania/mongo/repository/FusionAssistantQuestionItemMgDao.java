/*
 * Stores and queries the questions users save for a fusion assistant. Every method except
 * findSkcListByAssistantId scopes its query to the caller's userId and tenantId, taken from
 * AuthoredUser; that method filters by assistant and, optionally, by user only. One find counts
 * exact duplicates of a question, and the other lists a user's questions newest first.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionAddDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionDeleteDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantQuestionQueryDto;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantQuestionItem;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class FusionAssistantQuestionItemMgDao extends CommonAsaMgDao<FusionAssistantQuestionItem> {

    public FusionAssistantQuestionItemMgDao(MongoTemplate template) {
        super(template);
        entityClass = FusionAssistantQuestionItem.class;
    }

    /**
     * 根据条件筛选
     */
    public Long find(FusionAssistantQuestionAddDto recordInfo, AuthoredUser authoredUser){
        Query query = new Query();
        query.addCriteria(Criteria.where("assistantId").is(recordInfo.getAssistantId()));
        query.addCriteria(Criteria.where("userId").is(authoredUser.getUserId()));
        query.addCriteria(Criteria.where("tenantId").is(authoredUser.getTenantId()));
        query.addCriteria(Criteria.where("question").is(recordInfo.getQuestion()));
        return template.count(query,entityClass);
    }

    /**
     * 根据条件筛选
     */
    public List<FusionAssistantQuestionItem> find(FusionAssistantQuestionQueryDto recordInfo, AuthoredUser authoredUser){
        Query query = new Query();
        query.addCriteria(Criteria.where("assistantId").is(recordInfo.getAssistantId()));
        query.addCriteria(Criteria.where("userId").is(authoredUser.getUserId()));
        query.addCriteria(Criteria.where("tenantId").is(authoredUser.getTenantId()));
        // Sorted by createTime descending with no limit, so every matching question comes back,
        // newest first.
        query.with(Sort.by(Sort.Direction.DESC,"createTime"));
        return template.find(query,entityClass);
    }

    /**
     * 根据条件筛选
     */
    public Long count(String assistantId, AuthoredUser user){
        Query query = new Query();
        query.addCriteria(Criteria.where("userId").is(user.getUserId()));
        query.addCriteria(Criteria.where("tenantId").is(user.getTenantId()));
        query.addCriteria(Criteria.where("assistantId").is(assistantId));
        return template.count(query,entityClass);
    }

    /**
     * A page (from 1) of the assistant's saved questions, of one user when userId is given, oldest
     * first.
     */
    public List<FusionAssistantQuestionItem> findSkcListByAssistantId(String assistantId, String userId, int pageNum, int pageSize) {
        Query query = new Query(Criteria.where("assistantId").is(assistantId));
        // A null userId skips the user filter and pages over every user's questions for the
        // assistant.
        if (userId != null) {
            query.addCriteria(Criteria.where("userId").is(userId));
        }
        query.with(Sort.by(Sort.Direction.ASC, "createTime"));
        // pageNum 2 with pageSize 20 skips the first 20 questions and returns the next 20.
        query.skip((long) (pageNum - 1) * pageSize).limit(pageSize);
        return template.find(query, entityClass);
    }

    /**
     * 删除助理问题
     */
    public void remove(FusionAssistantQuestionDeleteDto fusionAssistantQuestionDeleteDto,AuthoredUser authoredUser){
        Query query = new Query();
        // The user and tenant criteria mean ids that belong to another user are not deleted, even
        // when they are listed in the request.
        query.addCriteria(Criteria.where("id").in(fusionAssistantQuestionDeleteDto.getIds()));
        query.addCriteria(Criteria.where("userId").is(authoredUser.getUserId()));
        query.addCriteria(Criteria.where("tenantId").is(authoredUser.getTenantId()));
        template.remove(query,entityClass);
    }
}
