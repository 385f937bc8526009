/*
 * Reads one rule document from the transformActionRule collection, matching rule id, tenant and
 * version together.
 */
package com.drarenor.athena.knowledgegraph.action.transrule;

import com.drarenor.athena.knowledgegraph.data.MongoDBManager;
import com.mongodb.client.model.Filters;

import org.bson.Document;

/**
 * Rules that transform an action's data, kept per tenant and version.
 */
public class TransformActionRuleManager {

    private static final String COLLECTION = "transformActionRule";

    public Object getRuleById(String ruleId, String tenantId, String version) {
        Document rule = MongoDBManager.getMongoDBManager().getCollection(COLLECTION, null)
                .find(Filters.and(Filters.eq("ruleId", ruleId), Filters.eq("tenantId", tenantId), Filters.eq("version", version)))
                .first();
        if (rule != null) {
            // The MongoDB _id is removed so callers get only the rule's own fields. When no
            // document matches, first() gives null and null is returned.
            rule.remove("_id");
        }
        return rule;
    }
}
