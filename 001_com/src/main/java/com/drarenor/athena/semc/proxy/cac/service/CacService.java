package com.drarenor.athena.semc.proxy.cac.service;

import com.alibaba.fastjson.JSONArray;

import io.vavr.Tuple2;

/**
 * cac service function list
 */
public interface CacService {

    /**
     * verify if the app is authorized
     * @param tenantId tenant id
     * @param code app code
     * @return boolean, <code>true</code> means authorized, otherwise not
     */
    boolean verifyAppAuthorized(String tenantId, String code);

    /**
     * get verify result
     * @param tenantId tenant id
     * @param code app code
     * @return Tuple2<code, resultValue>
     */
    Tuple2<String, Boolean> verifyAppAuthorizedResult(String tenantId, String code);

    /**
     * Returns the apps of the user in the current auth context, or null when the query fails.
     */
    JSONArray queryCurrentUserAppList();

}
