/*
 * Declares one anonymous-access call that takes an app code and declares no checked exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface ISqlIndexAdvanceService extends DWService {
    @AllowAnonymous
    Object postSqlIndex(String appCode);
}
