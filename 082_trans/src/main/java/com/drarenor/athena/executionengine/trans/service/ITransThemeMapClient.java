package com.drarenor.athena.executionengine.trans.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Client for smart-data variables in the theme map.
 */
public interface ITransThemeMapClient {
    /**
     *  查询主题地图变量
     * @param tenantId  租户ID
     * @param variableIds  variableId Id list
     * @param token  token 身份凭证
     * @return  smart variable list
     */
    JSONObject querySmartDataVariable(String tenantId, List<String> variableIds, String token, String securityToken);

}
