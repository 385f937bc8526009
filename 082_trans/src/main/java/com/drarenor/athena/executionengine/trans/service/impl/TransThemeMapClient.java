/*
 * Queries variables from a remote service. querySmartDataVariable builds token, content-type,
 * routerKey and security-token headers, and sends tenantId and variableIds as a JSON body through
 * ITransHttpClient. The URL is ConfigConstant.KM_DOMAIN_URL plus a fixed path, so
 * TransSdkInitialize.initConfig must have set the domain before the first call. A non-null
 * response body is handed to ServiceResponseUtils.getThemeMapResp and the result returned as a
 * JSONObject.
 */
package com.drarenor.athena.executionengine.trans.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.trans.core.constant.ConfigConstant;
import com.drarenor.athena.executionengine.trans.service.ITransHttpClient;
import com.drarenor.athena.executionengine.trans.service.ITransThemeMapClient;
import com.drarenor.athena.executionengine.trans.util.ServiceResponseUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TransThemeMapClient implements ITransThemeMapClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ITransThemeMapClient.class);

    @Autowired
    private ITransHttpClient transHttpClient;

    @Override
    public JSONObject querySmartDataVariable(String tenantId, List<String> variableIds, String token, String securityToken) {
        Map<String, String> headerMap = new HashMap<>(2);
        headerMap.put("token",token);
        headerMap.put("Content-Type","application/json;charset=UTF-8");
        // A null tenantId turns into the text "null" here, which the check below rejects, so the
        // header then receives tenantId itself.
        String routerKey = String.valueOf(tenantId);
        headerMap.put("routerKey", !StringUtils.isEmpty(routerKey) && !"null".equalsIgnoreCase(routerKey) ? routerKey : tenantId);
        headerMap.put("security-token",securityToken);
        Map<String,Object> reqMap = new HashMap<>(4);
        reqMap.put("variableIds",variableIds);
        reqMap.put("tenantId",tenantId);
        String httpContent = transHttpClient.doPost(ConfigConstant.KM_DOMAIN_URL + "/service/knowledgegraph/Mechanism/querySmartDataVariable", headerMap, JSON.toJSONString(reqMap));
        // A null body skips parsing and returns null; otherwise the parsed result is cast, so a
        // value that is not a JSONObject throws ClassCastException.
        return (JSONObject) Optional.ofNullable(httpContent).map(ServiceResponseUtils::getThemeMapResp).orElse(null);
    }


}
