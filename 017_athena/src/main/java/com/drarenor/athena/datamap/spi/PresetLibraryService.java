package com.drarenor.athena.datamap.spi;

import com.drarenor.athena.preset.Rule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Tenant rules made by mechanisms, kept in the preset library.
 */
@Service
public class PresetLibraryService {

    private static final String TENANT_RULE_COLNAME = "tenantRules";

    @Autowired
    @Qualifier("presetMongoTemplate")
    MongoTemplate mongoTemplate;

    public void saveRule(Rule rule) {
        mongoTemplate.save(rule, TENANT_RULE_COLNAME);
    }

    public void cleanRule(String pluginId) {
        mongoTemplate.remove(Query.query(Criteria.where("pluginId").is(pluginId)), TENANT_RULE_COLNAME);
    }
}
