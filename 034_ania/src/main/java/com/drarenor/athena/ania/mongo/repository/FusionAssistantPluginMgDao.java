/*
 * Finds and removes FusionAssistantPlugin documents for one assistant id and version pair, using
 * the template and entity class inherited from CommonAsaMgDao.
 */
package com.drarenor.athena.ania.mongo.repository;

import com.drarenor.athena.ania.mongo.domain.FusionAssistantPlugin;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class FusionAssistantPluginMgDao extends CommonAsaMgDao<FusionAssistantPlugin> {

    public FusionAssistantPluginMgDao(MongoTemplate template) {
        super(template);
        entityClass = FusionAssistantPlugin.class;
    }

    public List<FusionAssistantPlugin> find(String assistantId, String version){
        Query query = new Query();
        query.addCriteria(Criteria.where("assistantId").is(assistantId));
        query.addCriteria(Criteria.where("version").is(version));
        return template.find(query, entityClass);
    }

    /**
     * Deletes every plugin document of that assistant and version, not only the first. A null
     * argument matches documents where that field is null or missing.
     */
    public void remove(String assistantId, String version){
        Query query = new Query();
        query.addCriteria(Criteria.where("assistantId").is(assistantId));
        query.addCriteria(Criteria.where("version").is(version));
        template.remove(query, entityClass);
    }
}
