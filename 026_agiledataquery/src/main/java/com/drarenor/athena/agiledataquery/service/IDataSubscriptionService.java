/*
 * Declares add, query, remove and tenant-migration operations for data subscription rules.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.dataSubscription.DataSubscriptionRule;
import com.drarenor.athena.agiledataquery.model.dataSubscription.QuerySubscriptionDTO;

import java.util.List;

/**
 * Queries declare Exception, while every removal overload and every method after
 * getSingleDataSubscriptionConfig declare no checked exception.
 */
public interface IDataSubscriptionService {
    Object postAddDataSubscriptionConfig(DataSubscriptionRule subscriptionConfig) throws Exception;

    /**
     * Query overloads grow by trailing parameters: a unit list, then code, then an entities list
     * placed before code.
     */
    Object postQueryDataSubscriptionConfig(String tenantId, String userId, String appCode, String recipient) throws Exception;

    Object postQueryDataSubscriptionConfig(String tenantId, String userId, String appCode, String recipient, List<String> unit) throws Exception;

    Object postQueryDataSubscriptionConfig(String tenantId, String userId, String appCode, String recipient, List<String> unit, String code) throws Exception;

    Object postQueryDataSubscriptionConfig(String tenantId, String userId, String appCode, String recipient, List<String> unit, List<String> entities, String code) throws Exception;

    /**
     * Removal overloads add an ids list after appCode and move recipient after it; the widest form
     * puts entities before recipient.
     */
    Object postRemoveDataSubscriptionConfig(String tenantId, String userId, String appCode, String recipient);

    Object postRemoveDataSubscriptionConfig(String tenantId, String userId, String appCode, List<String> ids, String recipient);

    Object postRemoveDataSubscriptionConfig(String tenantId, String userId, String appCode, List<String> ids, String recipient, String code);

    Object postRemoveDataSubscriptionConfig(String tenantId, String userId, String appCode, List<String> ids, List<String> entities, String recipient, String code);

    /**
     * A separate removal keyed by one id plus a participants list, with no tenant or user
     * arguments.
     */
    Object postRemoveDataSubscriptionConfig(String id, List<String> participants);

    Object getSingleDataSubscriptionConfig(String id) throws Exception;

    void postAppRenewDataSubscription(List<DataSubscriptionRule> tenantSubscriptions); // 注意new_tenant_id要保持新的

    /**
     * Counterpart to postAppRenewDataSubscription; here the old tenant id is passed as its own
     * argument.
     */
    void postRemoveDataSubscription(List<DataSubscriptionRule> removeSubscriptions, String old_tenant_id);

    Object postSegmentDataSubscription(List<String> ids); // 字段名称使用的是每种类型下具体的 id，在执行前需要自己解析

    /**
     * Takes a QuerySubscriptionDTO rather than separate tenant and user arguments.
     */
    Object postUpdateSubscriptionByConfig(QuerySubscriptionDTO querySubscriptionDTO);
}
