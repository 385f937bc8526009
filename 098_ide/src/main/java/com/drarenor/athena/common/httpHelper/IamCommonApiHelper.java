/*
 * Logs in to IAM as the fixed user "integration" for the calling thread's tenant and returns the
 * token from the reply. The JSON request goes through HttpClientBaseUtil to iamUrl plus the login
 * path, with the configured app token as a header and the password hash in the body.
 */
package com.drarenor.athena.common.httpHelper;

import com.alibaba.fastjson2.JSONObject;
import com.drarenor.athena.common.utils.CurThreadInfoUtil;
import com.drarenor.athena.common.utils.HttpClientBaseUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * IAM 接口
 */
@Component
public class IamCommonApiHelper {

    private static final String LOGIN = "/api/iam/v2/identity/login/internal";

    @Autowired
    private HttpClientBaseUtil httpClientBaseUtil;

    @Value("${iamUrl}")
    private String iamUrl;

    @Value("${iamApToken}")
    private String iamApToken;

    @Value("${integrationInternalPasswordHash}")
    private String integrationInternalPasswordHash;

    /**
     * 以集成账号登录当前线程的租户，返回token
     */
    public String getIntegrationToken() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        headers.add("digi-middleware-auth-app", iamApToken);
        Map<String, String> requestBody = new HashMap<>();
        // The tenant comes from the current thread, so CurThreadInfoUtil.setTenantId must have run
        // on this thread first; otherwise tenantId is sent as null.
        requestBody.put("tenantId", CurThreadInfoUtil.getTenantId());
        requestBody.put("userId", "integration");
        requestBody.put("passwordHash", integrationInternalPasswordHash);
        requestBody.put("identityType", "token");
        ResponseEntity<JSONObject> response = httpClientBaseUtil.post(iamUrl + LOGIN, new HttpEntity<>(requestBody, headers), JSONObject.class);
        // An empty body gives null, and so does a body without a token field; a non-2xx reply
        // throws in RestTemplate before this line.
        return response.getBody() == null ? null : response.getBody().getString("token");
    }
}
