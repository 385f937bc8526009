/*
 * Deletes and reads FusionAssistantSub documents, mostly addressed by assistantId and version
 * pairs. The batch methods build one $or of per-pair criteria, so a single query covers the whole
 * list. The pairs come either from entities or from a JSON array with assistantId and version
 * keys.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class FusionAssistantSubMgDao extends CommonAsaMgDao<FusionAssistantSub>{

    public FusionAssistantSubMgDao(MongoTemplate template) {
        super(template);
        entityClass = FusionAssistantSub.class;
    }

    /**
     * 根据assistantId和version批量删除数据
     * @param fusionAssistantSubs
     */
    public void deleteByAssistantIds(List<FusionAssistantSub> fusionAssistantSubs) {
        // A null or empty list returns before any criteria are built, so no remove is issued.
        if (fusionAssistantSubs == null || fusionAssistantSubs.isEmpty()) {
            return;
        }
        Criteria criteria = new Criteria();
        Criteria[] subCriterias = new Criteria[fusionAssistantSubs.size()];
        for (int i = 0; i < fusionAssistantSubs.size(); i++) {
            FusionAssistantSub fusionAssistantSub = fusionAssistantSubs.get(i);
            // Each element becomes assistantId AND version: elements (a, 1) and (b, 2) remove
            // documents matching either pair, but not (a, 2).
            subCriterias[i] = new Criteria().andOperator(Criteria.where("assistantId").is(fusionAssistantSub.getAssistantId()),
                    Criteria.where("version").is(fusionAssistantSub.getVersion()));
        }
        criteria.orOperator(subCriterias);
        Query query = new Query(criteria);
        template.remove(query, FusionAssistantSub.class);
    }

    /**
     * 根据assistantId和version数组批量查询data
     * @param assistantsArray
     * @return
     */
    public List<FusionAssistantSub> find(JSONArray assistantsArray) {
        List<Criteria> criteriaList = new ArrayList<>();
        for (int i = 0; i < assistantsArray.size(); i++) {
            JSONObject jsonObject = assistantsArray.getJSONObject(i);
            String assistantId = jsonObject.getString("assistantId");
            String version = jsonObject.getString("version");
            // Keys missing from a JSON object yield null, which matches documents where that field
            // is null or missing.
            Criteria criteria = Criteria.where("assistantId").is(assistantId).and("version").is(version);
            criteriaList.add(criteria);
        }
        Query batchQuery = new Query();
        // An empty JSON array leaves the query without criteria, so every FusionAssistantSub
        // document is returned.
        if (!criteriaList.isEmpty()) {
            batchQuery.addCriteria(new Criteria().orOperator(criteriaList.toArray(new Criteria[0])));
        }
        return template.find(batchQuery, entityClass);
    }

    /**
     * 根据assistantId批量查询数据
     * @param assistantIds
     * @return
     */
    public List<FusionAssistantSub> findByAssistantIds(List<String> assistantIds) {
        Query query = new Query();
        // Unlike the batch find, the assistantIds list is not checked. Each returned document may
        // be any version of an assistant in the list.
        query.addCriteria(Criteria.where("assistantId").in(assistantIds));
        return template.find(query, entityClass);
    }


    /**
     * 获取fusionAssistantSub
     * @param assistantId
     * @param version
     * @return
     */
    public FusionAssistantSub findByAssistantIdAndVersion(String assistantId, String version) {
        Query query = new Query();
        query.addCriteria(Criteria.where("assistantId").is(assistantId));
        query.addCriteria(Criteria.where("version").is(version));
        // findOne returns the first matching document, or null when none exists.
        return template.findOne(query, entityClass);
    }

}
