/*
 * Declares the client contract for fetching smart data variable details for a tenant from the
 * theme map.
 */
package com.drarenor.athena.executionengine.trans.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface IThemeMapClient {

    JSONObject querySmartDataVariable(String tenantId, List<String> variableIds, String token, String securityToken);
}
