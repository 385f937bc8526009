package com.drarenor.athena.datamap.service.impl;

import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.preset.dto.PresetDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * Writes preset documents (rules) of one collection.
 */
@Service
public class PresetService {

    @Autowired
    @Qualifier("presetMongoTemplate")
    MongoTemplate mongoTemplate;

    public void put(String colName, PresetDTO preset) {
        String tenantId = ServiceUtils.getTenantId();
        // The key, version and the current tenant identify the document, and on insert these query
        // fields are written too.
        Query query = Query.query(Criteria.where("key").is(preset.getKey()).and("version").is(preset.getVersion()).and("tenantId").is(tenantId));
        // Only these four fields are set, so other fields of an existing document stay. domain is
        // stored as its string form, and a null domain stays null.
        Update update = new Update()
                .set("domain", preset.getDomain() == null ? null : preset.getDomain().toString())
                .set("domainId", preset.getDomainId())
                .set("content", preset.getContent())
                .set("name", preset.getName());
        mongoTemplate.upsert(query, update, colName);
    }

    public void delete(String colName, String key, String version) {
        // Deletion is limited to the current tenant.
        mongoTemplate.remove(Query.query(Criteria.where("key").is(key).and("version").is(version)
                .and("tenantId").is(ServiceUtils.getTenantId())), colName);
    }

    public void deleteTanentRule(String colName, String pluginId, String version) {
        // Removes every document of this plugin and version for the current tenant only.
        mongoTemplate.remove(Query.query(Criteria.where("pluginId").is(pluginId).and("version").is(version)
                .and("tenantId").is(ServiceUtils.getTenantId())), colName);
    }
}
