/*
 * Reads and writes FusionAssistant documents through the template inherited from CommonAsaMgDao.
 * Lookups filter by availability, client type or assistant id. upsert either patches a stored
 * document by id or saves a new one. updateAssistantAccessChannel changes one field in place.
 */
package com.drarenor.athena.ania.mongo.repository;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.mongo.domain.FusionAssistant;

import java.util.List;
import java.util.Objects;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class FusionAssistantMgDao extends CommonAsaMgDao<FusionAssistant>{

    public FusionAssistantMgDao(MongoTemplate template) {
        super(template);
        entityClass = FusionAssistant.class;
    }

    /**
     * 取得可用的Fusion agent
     */
    public List<FusionAssistant> findVailableFusionAssistant(){
        Query query = new Query();
        query.addCriteria(Criteria.where("isAvailable").is(true));
        return template.find(query,entityClass);
    }

    /**
     * 取得可用的Fusion agent by clientType
     */
    public List<FusionAssistant> findByClientType(String clientType){
        Query query = new Query();
        // clientType is passed as a single value to an in clause, which matches documents whose
        // clientType holds that value, whether it is stored as one value or inside an array.
        query.addCriteria(Criteria.where("clientType").in(clientType));
        query.addCriteria(Criteria.where("isAvailable").is(true));
        return template.find(query,entityClass);
    }

    public List<FusionAssistant> findByAssistantIds(List<String> assistantIds) {
        Query query = new Query();
        // A null or empty id list adds no filter, so every FusionAssistant document is returned.
        if (CollUtil.isNotEmpty(assistantIds)) {
            query.addCriteria(Criteria.where("assistantId").in(assistantIds));
        }
        return template.find(query, entityClass);
    }

    public void upsert(List<FusionAssistant> fusionAssistantList){
        for (int i = 0; i < fusionAssistantList.size(); i++) {
            FusionAssistant fusionAssistant = fusionAssistantList.get(i);
            // Items with an id are patched field by field: only non-blank or non-empty values are
            // set, so a blank baseURL or empty versions keeps what is stored. If no document has
            // that id, upsert creates one from the id and the set fields.
            if (StrUtil.isNotBlank(fusionAssistant.getId())) {
                Query query = Query.query(Criteria.where("id").is(fusionAssistant.getId()));
                Update update = new Update();
                if (CollUtil.isNotEmpty(fusionAssistant.getVersions())) {
                    update.set("versions", fusionAssistant.getVersions());
                }
                if (StrUtil.isNotBlank(fusionAssistant.getBaseURL())) {
                    update.set("baseURL", fusionAssistant.getBaseURL());
                }
                if (CollUtil.isNotEmpty(fusionAssistant.getClientType())) {
                    update.set("clientType", fusionAssistant.getClientType());
                }
                if (Objects.nonNull(fusionAssistant.getIsAvailable())) {
                    update.set("isAvailable", fusionAssistant.getIsAvailable());
                }
                template.upsert(query, update, entityClass);
            } else {
                // Without an id the whole object is saved, and Spring Data assigns a new id on
                // insert.
                template.save(fusionAssistant);
            }
        }
    }

    /**
     * 获取融合型助理
     * @param assistantId
     * @return
     */
    public FusionAssistant findByAssistantId(String assistantId) {
        Query query = new Query();
        query.addCriteria(Criteria.where("assistantId").is(assistantId));
        return template.findOne(query, entityClass);
    }

    /**
     * Sets the channel the assistant is reached through (null removes it).
     */
    public void updateAssistantAccessChannel(String assistantId, String accessChannel) {
        Query query = new Query(Criteria.where("assistantId").is(assistantId));
        // updateFirst changes only the first document matching assistantId; no document is created
        // when none matches.
        template.updateFirst(query, new Update().set("accessChannel", accessChannel), entityClass);
    }

}
