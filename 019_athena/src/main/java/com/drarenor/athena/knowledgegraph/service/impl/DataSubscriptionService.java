/*
 * Finds an app's data-subscription rules in the tenant database and, given a list of such rules,
 * deletes them or switches their enableStatus. Both update methods match rules by the ruleId of
 * each entry in the list they get, such as the list the query returns, and enableStatus holds Y or
 * N.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.athena.knowledgegraph.dto.report.dataSubscription.DataSubscriptionRule;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * Data subscriptions of an app, disabled when the app expires and enabled again on renewal.
 */
@Service
public class DataSubscriptionService {

    /**
     * The two values written to enableStatus.
     */
    private static final String ENABLED = "Y";
    private static final String DISABLED = "N";

    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplate;

    public List<DataSubscriptionRule> postQueryExpireDataSubscriptionConfig(String tenantId, String userId, String param, String appCode) {
        // Always filtered by tenant and app. A non-empty userId further matches the caller field.
        Criteria criteria = Criteria.where("tenantId").is(tenantId).and("appCode").is(appCode);
        if (StringUtils.isNotEmpty(userId)) {
            criteria.and("caller").is(userId);
        }
        return mongoTemplate.find(Query.query(criteria), DataSubscriptionRule.class);
    }

    public void postRemoveDataSubscription(List<DataSubscriptionRule> list, String param) {
        // An empty list matches no rule, so nothing changes.
        Query query = Query.query(Criteria.where("ruleId").in(ruleIds(list)));
        // Only the exact string "delete" removes rules. Any other value, null included, sets them
        // to N instead, which keeps them in place for a later renewal.
        if ("delete".equals(param)) {
            mongoTemplate.remove(query, DataSubscriptionRule.class);
        } else {
            mongoTemplate.updateMulti(query, Update.update("enableStatus", DISABLED), DataSubscriptionRule.class);
        }
    }

    public void postAppRenewDataSubscription(List<DataSubscriptionRule> list) {
        // Sets every listed rule to Y, whether it was disabled or not.
        mongoTemplate.updateMulti(Query.query(Criteria.where("ruleId").in(ruleIds(list))), Update.update("enableStatus", ENABLED), DataSubscriptionRule.class);
    }

    private List<String> ruleIds(List<DataSubscriptionRule> list) {
        // A null ruleId goes into the in-list as is, where it matches rules that have no ruleId.
        return list.stream().map(DataSubscriptionRule::getRuleId).collect(Collectors.toList());
    }
}
