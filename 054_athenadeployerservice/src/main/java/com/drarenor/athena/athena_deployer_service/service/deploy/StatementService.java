/*
 * Declares two statement publish methods that return fastjson objects, and a void sync keyed by
 * tenant, users, app, version and statement id.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface StatementService {
    JSONObject tbbStatementPublish(JSONObject statement);

    JSONObject abiStatementPublish(JSONObject statement);

    /**
     * Takes a list of users and four separate String ids in a fixed order. Because they share one
     * type, a misordered call still compiles.
     */
    void syncAbi(String tenantId, List<String> users,  String appId, String version, String statementId);
}
