/*
 * Declares two POST endpoints for syncing rules: rule/sync takes a SyncRuleRequest, and
 * rule/cross/sync takes a SyncCrossLevelRuleRequest. Both answer with a string.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.cdme.pojo.request.SyncCrossLevelRuleRequest;
import com.drarenor.athena.cdme.pojo.request.SyncRuleRequest;

@DWRestfulService
public interface IRuleSyncService extends DWService {

    @DWRequestMapping(path = "rule/sync", method = DWRequestMethod.POST)
    String postMonitorRule(@DWRequestBody SyncRuleRequest syncRuleRequest);

    /**
     * The cross-level variant has its own request type, so it is separate from rule/sync and not
     * an overload of it.
     */
    @DWRequestMapping(path = "rule/cross/sync", method = DWRequestMethod.POST)
    String postCrossLevelRule(@DWRequestBody SyncCrossLevelRuleRequest syncCrossLevelRuleRequest);

}
