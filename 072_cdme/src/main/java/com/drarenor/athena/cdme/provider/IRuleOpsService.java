/*
 * Declares a POST endpoint, ops/rule/get, that takes a rule key and returns the combined polling
 * rule, monitor rule and status as a SyncRuleInfoVo.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.cdme.pojo.request.RuleKeyRequest;
import com.drarenor.athena.cdme.pojo.vo.SyncRuleInfoVo;

@DWRestfulService
public interface IRuleOpsService extends DWService {
    @DWRequestMapping(path = "ops/rule/get", method = DWRequestMethod.POST)
    SyncRuleInfoVo getMonitorRule(@DWRequestBody RuleKeyRequest request);

}
