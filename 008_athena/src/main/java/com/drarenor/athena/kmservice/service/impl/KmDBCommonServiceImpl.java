/*
 * Three MongoDB lookups on the knowledge-graph system template: recast records by action ids, an
 * agile-data parameter mapping by code and version, and action metadata by action id.
 */
package com.drarenor.athena.kmservice.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.domain.monitorRule.secondCalculate.ActionRecast;
import com.drarenor.athena.kg.action.ActionMetadata;
import com.drarenor.athena.kmservice.service.KmDBCommonService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class KmDBCommonServiceImpl implements KmDBCommonService {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplate;

    @Override
    public List<ActionRecast> getActionRecastListByActionIds(List<String> actionIds) {
        // No collection name is passed, so Spring Data derives it from the ActionRecast mapping;
        // an empty id list yields an empty list.
        return mongoTemplate.find(Query.query(Criteria.where("actionId").in(actionIds)), ActionRecast.class);
    }

    @Override
    public JSONObject getAgiledataParameterPappingByCodeAndVersion(String actionId, String tenantVersion) {
        // The action id is matched against the code field, version must match exactly, and findOne
        // returns null when nothing matches.
        Query query = Query.query(Criteria.where("code").is(actionId).and("version").is(tenantVersion));
        return mongoTemplate.findOne(query, JSONObject.class, "agiledataParameterMapping");
    }

    @Override
    public ActionMetadata getActionMetadataByActionId(String actionId) {
        // Unlike ActionMetadataManager, no tenant or version filter applies, so the first matching
        // document Mongo returns comes back.
        return mongoTemplate.findOne(Query.query(Criteria.where("actionId").is(actionId)), ActionMetadata.class, "actionMetadata");
    }
}
