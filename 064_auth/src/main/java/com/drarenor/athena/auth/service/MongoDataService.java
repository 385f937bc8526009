/*
 * Reads a tenant's documents of one schema as fastjson objects, either one by id or several by id
 * list.
 */
package com.drarenor.athena.auth.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface MongoDataService {

    JSONObject queryOne(String tenantId, String schemaCode, String id);


    List<JSONObject> queryList(String tenantId, String schemaCode, List<String> ids);
}
