/*
 * Declares the service contract for adding, querying, removing, renewing and segmenting data
 * subscription rules. Every method that returns a value returns Object, so callers must know the
 * concrete result type. Query and remove each come in overloads that add further filters: ids,
 * then a keyword, or business codes plus a data type. The two families order their leading
 * arguments differently: queries start with tenantId, appCode, userId, while removals start with
 * appCode, userId, tenantId.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.dto.report.dataSubscription.DataSubscriptionRule;
import com.drarenor.athena.knowledgegraph.dto.report.dataSubscription.QuerySubscriptionDTO;

import java.util.List;

public interface IDataSubscriptionService extends DWService {
    Object postAddDataSubscriptionConfig(DataSubscriptionRule query) throws Exception;

    Object postQueryDataSubscriptionConfig(String tenantId, String appCode, String userId, String param) throws Exception;

    Object postQueryDataSubscriptionConfig(String tenantId, String appCode, String userId, String param, List<String> ids) throws Exception;

    Object postQueryDataSubscriptionConfig(String tenantId, String appCode, String userId, String param, List<String> ids, String keyword) throws Exception;



    Object postQueryDataSubscriptionConfig(String tenantId, String appCode, String userId, String param, List<String> ids, List<String> businessCodes, String dataType) throws Exception;

    Object postRemoveDataSubscriptionConfig(String appCode, String userId, String tenantId, String param);

    Object postRemoveDataSubscriptionConfig(String appCode, String userId, String tenantId, List<String> ids, String param);

    Object postRemoveDataSubscriptionConfig(String appCode, String userId, String tenantId, List<String> ids, String param, String keyword);

    Object postRemoveDataSubscriptionConfig(String appCode, String userId, String tenantId, List<String> ids, List<String> businessCodes, String param, String dataType);

    /**
     * Unlike the other removal overloads, this one takes neither appCode nor param, only a tenant
     * and a list of user ids.
     */
    Object postRemoveDataSubscriptionConfig(String tenantId, List<String> userIds);

    Object getSingleDataSubscriptionConfig(String id) throws Exception;

    void postAppRenewDataSubscription(List<DataSubscriptionRule> list);

    void postRemoveDataSubscription(List<DataSubscriptionRule> list, String param);

    /**
     * Only this method carries AllowAnonymous, and an annotation on an interface method covers
     * that method alone.
     */
    @AllowAnonymous
    Object postSegmentDataSubscription(List<String> list);


    Object postUpdateSubscriptionByConfig(QuerySubscriptionDTO query);
}
