/*
 * Reads and inserts data-collect group configurations in the tenant database. Queries always match
 * tenant and asaCode, add user and type only when given, sort by orderId, and return the list
 * serialised as a JSON string.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.kg.report.hz.model.dataCollectGroup.DataCollectGroupConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Groups of data-collect questions, per tenant, scene and user.
 */
@Service
public class DataCollectGroupService {

    /**
     * Points at the knowledgegraphTenant database.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplate;

    public Map<String, Object> postQueryDataCollectGroupConfig(DataCollectGroupConfig groupConfig) {
        // tenantId and asaCode are always matched, even when null, in which case they match
        // documents lacking the field.
        Criteria criteria = Criteria.where("tenantId").is(groupConfig.getTenantId()).and("asaCode").is(groupConfig.getAsaCode());
        // A null user or type means no filter on that field.
        if (groupConfig.getUserId() != null) {
            criteria.and("userId").is(groupConfig.getUserId());
        }
        if (groupConfig.getType() != null) {
            criteria.and("type").is(groupConfig.getType());
        }
        // Groups come back in ascending orderId order.
        List<DataCollectGroupConfig> groups = mongoTemplate.find(Query.query(criteria).with(Sort.by("orderId")), DataCollectGroupConfig.class);
        Map<String, Object> result = new HashMap<>();
        // Groups are returned as a JSON string under groupData, not as objects; an empty result
        // gives "[]".
        result.put("groupData", JSON.toJSONString(groups));
        return result;
    }

    public void postAddDataCollectGroupConfig(List<DataCollectGroupConfig> groupConfigs) {
        // Inserts every entry as a new document, with no check for duplicates.
        mongoTemplate.insertAll(groupConfigs);
    }
}
