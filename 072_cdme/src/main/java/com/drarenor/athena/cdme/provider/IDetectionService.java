/*
 * Declares two POST endpoints under the detect prefix: one runs detection for a rule key and
 * returns the results as a JSON array, and the other accepts a report request and answers with a
 * plain string.
 */
package com.drarenor.athena.cdme.provider;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestBody;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.cdme.pojo.request.ReportRequest;
import com.drarenor.athena.cdme.pojo.request.RuleKeyRequest;

@DWRestfulService
public interface IDetectionService extends DWService {

    /**
     * The parameter is a RuleKeyRequest even though it is named ruleInfoVO.
     */
    @DWRequestMapping(path = "detect/execute", method = DWRequestMethod.POST)
    JSONArray detectAndExecute(@DWRequestBody RuleKeyRequest ruleInfoVO);

    @DWRequestMapping(path = "detect/report", method = DWRequestMethod.POST)
    String executeData(@DWRequestBody ReportRequest reportRequest);
}
