/*
 * Declares a single void method keyed by tenant id, with no route annotations.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.DWService;

public interface ILevelService extends DWService {

    void syncDefaultLevel(String tenantId) throws Exception;

}
