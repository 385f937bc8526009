/*
 * Declares subscription and entry management: create-or-update, paging of subscriptions and
 * entries from one request type, batch deletion, tenant user and role lookups, create and edit,
 * and entry detail and deletion by id. Entries and subscriptions share the Subscription type, so
 * both page methods return PageVo<Subscription>; querySubscription returns a plain Object.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.agiledataquery.synonym.domain.Subscription;
import com.drarenor.athena.agiledataquery.synonym.domain.TenantUserResult;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;
import com.drarenor.athena.agiledataquery.synonym.dto.GetSubscriptionByPageRequest;

import java.util.List;

public interface SubscriptioManageService {

    void creatOrUpdateEntry(Subscription entry);

    PageVo<Subscription> getSubscriptionPage(GetSubscriptionByPageRequest request);

    PageVo<Subscription> getEntryPage(GetSubscriptionByPageRequest request);

    void deleteSubscription(List<Subscription> subscriptions);

    TenantUserResult getUsersInTenant(String tenantId, String userName);

    JSONArray getRolesInTenant();

    void createSubscription(Subscription subscription);

    void editSubscription(Subscription subscription);

    Subscription getEntryDetail(String entryId);

    void deleteEntry(String entryId);

    Object querySubscription();
}
