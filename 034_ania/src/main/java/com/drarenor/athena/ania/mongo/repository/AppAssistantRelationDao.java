/*
 * Looks up assistant ids linked to application codes in ApplicationAssistantRelation records,
 * filtered by assistant type. The two-argument queryAssistant runs one filtered find. The
 * one-argument form runs it for the history type, then for the publish type, and returns both
 * lists as a pair. queryAssistantRelation finds one relation by assistant id.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.mongo.domain.ApplicationAssistantRelation;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class AppAssistantRelationDao extends CommonAsaMgDao<ApplicationAssistantRelation> {
    public AppAssistantRelationDao(MongoTemplate template) {
        super(template);
        this.entityClass = ApplicationAssistantRelation.class;
    }

    /**
     * 获取对应的历史或发布助手列表
     * @param currentAppCodes 查询的应用编码列表
     * @param assistantType 助手类型
     * @return 助手
     */
    public List<String> queryAssistant(List<String> currentAppCodes, int assistantType){
        // With no codes or no matches, this immutable empty list is returned, so callers cannot
        // add to it.
        List<String> assistantList = Collections.emptyList();
        if (CollectionUtils.isNotEmpty(currentAppCodes)){
            List<ApplicationAssistantRelation> list
                    =super.findList(new org.springframework.data.mongodb.core.query.Query(
                    Criteria.where("appCode").in(currentAppCodes).and("assistantType").is(assistantType)));
            if (CollectionUtils.isNotEmpty(list)){
                // Duplicate assistant ids are dropped, keeping the first occurrence order.
                assistantList = list.stream().map(ApplicationAssistantRelation::getAssistantId).distinct().collect(Collectors.toList());
            }
        }
        return assistantList;
    }

    /**
     * 检索关联的历史和已发布助手
     * @param currentAppCodes 查询的应用编码列表
     * @return Pair<List<String>, List<String>> key:历史助手列表，value:已发布助手列表
     */
    public Pair<List<String>, List<String>> queryAssistant(List<String> currentAppCodes){
        // An empty or null code list yields a pair of two nulls, not empty lists.
        Pair<List<String>, List<String>> relationMap = Pair.of(null, null);
        if (CollectionUtils.isNotEmpty(currentAppCodes)){
            List<String> historyAssistant  = queryAssistant(currentAppCodes, AssistantType.HISTORY_ASSISTANT.getType());
            if (CollectionUtils.isNotEmpty(historyAssistant)) {
                // The caller's list is changed in place and must be mutable: with codes [A, B] and
                // history ids [B], the publish query runs over [A] only.
                currentAppCodes.removeAll(historyAssistant);
            }
            List<String> publishAssistant = queryAssistant(currentAppCodes, AssistantType.PUBLISH_ASSISTANT.getType());
            relationMap = Pair.of(historyAssistant, publishAssistant);
        }
        return relationMap;
    }

    /**
     * 根据assistantId查询助手与应用的关联
     */
    public ApplicationAssistantRelation queryAssistantRelation(String assistantId) {
        org.springframework.data.mongodb.core.query.Query query = new org.springframework.data.mongodb.core.query.Query(Criteria.where("assistantId").is(assistantId));
        // There is no sort, so when several relations share the id, which one is returned is not
        // fixed.
        query.limit(1);
        return findOne(query);
    }

}
