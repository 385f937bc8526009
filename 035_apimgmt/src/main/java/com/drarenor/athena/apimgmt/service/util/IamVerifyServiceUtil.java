/*
 * Asks IAM to analyse a token and returns selected user fields as a map of strings. The IAM base
 * URL, app token and socket timeout come from ApiMgmtProp, which the autowired setter places in a
 * static field. The user token goes in both the auth-user header and the token header, and the app
 * token in the auth-app header. The body is an empty JSON object.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.constants.ApimgmtInterfaceConstant;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.http.RequestOption;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.infra.util.HttpUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The user of a token, as IAM analyses it: userId, userName, tenantId, tenantName.
 */
@Service
public class IamVerifyServiceUtil extends GenericServiceUtil<ApiMgmtProp> {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static ApiMgmtProp prop;

    @Override
    @Autowired
    public void setService(ApiMgmtProp pService) {
        prop = pService;
    }

    public static Map<String, String> getUserInfo(String pToken) throws Exception {
        HttpRequest tRequest = HttpRequest.ofPost(prop.getIamUrl() + ApimgmtInterfaceConstant.IAM_ANALYZE_TOKEN_PATH);
        tRequest.setHeader("Content-Type", "application/json");
        tRequest.setHeader("digi-middleware-auth-user", pToken);
        tRequest.setHeader("digi-middleware-auth-app", prop.getIamToken());
        tRequest.setHeader("token", pToken);
        tRequest.setEntity("{}");
        // If the answer is not JSON, readTree throws and the exception reaches the caller
        // unchanged.
        JsonNode tUser = MAPPER.readTree(HttpUtil.execute(tRequest, String.class, RequestOption.of().setTimeout(prop.getIamSocketTimeout())));
        Map<String, String> tInfo = new HashMap<>();
        // All six keys are always put in the map. A key holds null when IAM leaves it out or sends
        // JSON null, so callers cannot tell the two cases apart.
        for (String tKey : new String[]{"userId", "userName", "tenantId", "tenantName", "tenantSid", "userSid"}) {
            JsonNode tValue = tUser.get(tKey);
            // An answer without userId falls back to its id field. For example, {"id":"u1"} gives
            // userId "u1".
            if (tValue == null && "userId".equals(tKey)) {
                tValue = tUser.get("id");
            }
            tInfo.put(tKey, tValue == null || tValue.isNull() ? null : tValue.asText());
        }
        return tInfo;
    }
}
