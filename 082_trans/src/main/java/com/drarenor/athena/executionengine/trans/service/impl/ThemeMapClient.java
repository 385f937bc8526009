/*
 * Queries the theme map service for smart data variables. It POSTs a JSON body of variable IDs and
 * tenant ID, with token, routerKey and security-token headers, through the injected
 * transHttpClient. ServiceResponseUtils.getThemeMapResp then extracts the result from the response
 * text.
 */
package com.drarenor.athena.executionengine.trans.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.trans.core.constant.ConfigConstant;
import com.drarenor.athena.executionengine.trans.service.IThemeMapClient;
import com.drarenor.athena.executionengine.trans.service.ITransHttpClient;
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
public class ThemeMapClient implements IThemeMapClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(IThemeMapClient.class);

    @Autowired
    private ITransHttpClient transHttpClient;

    /**
     * query smart data variable information from theme map
     */
    @Override
    public JSONObject querySmartDataVariable(String tenantId, List<String> variableIds, String token, String securityToken) {
        Map<String, String> headerMap = new HashMap<String, String>(2);
        headerMap.put("token", token);
        headerMap.put("Content-Type", "application/json;charset=UTF-8");
        // String.valueOf turns a null tenantId into "null", and the check below puts the null
        // tenantId back, so routerKey ends up holding tenantId unchanged.
        String routerKey = String.valueOf(tenantId);
        if (StringUtils.isEmpty(routerKey) || "null".equalsIgnoreCase(routerKey)) {
            routerKey = tenantId;
        }
        headerMap.put("routerKey", routerKey);
        headerMap.put("security-token", securityToken);

        // fastjson serializes this map as the request body, e.g.
        // {"variableIds":["v1"],"tenantId":"t1"}.
        Map<String, Object> reqMap = new HashMap<>(4);
        reqMap.put("variableIds", variableIds);
        reqMap.put("tenantId", tenantId);

        String httpContent = transHttpClient.doPost(ConfigConstant.KM_DOMAIN_URL + "/service/knowledgegraph/Mechanism/querySmartDataVariable",
                headerMap, JSON.toJSONString(reqMap));
        // A null response body returns null without parsing; otherwise the parsed result is cast
        // to JSONObject.
        return (JSONObject) Optional.ofNullable(httpContent).map(ServiceResponseUtils::getThemeMapResp).orElse(null);
    }
}
