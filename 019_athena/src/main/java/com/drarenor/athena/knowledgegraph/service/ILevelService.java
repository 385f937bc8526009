/*
 * Declares one void operation that syncs the default level for an app code.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;

public interface ILevelService extends DWService {
    void syncDefaultLevel(String appCode) throws Exception;
}
