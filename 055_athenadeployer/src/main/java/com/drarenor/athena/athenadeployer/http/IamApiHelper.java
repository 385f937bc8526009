/*
 * Fetches a tenant's integration token from IAM. It posts a JSON body holding only the tenant id
 * to the configured IAM domain plus a fixed path, authenticated by the app token header alone, and
 * returns the token field of the reply.
 */
package com.drarenor.athena.athenadeployer.http;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * IAM 接口
 */
@Slf4j
@Component
public class IamApiHelper {

    private static final String INTEGRATION_TOKEN_URL = "/api/iam/v2/identity/token/integration";

    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * Resolves to an empty string when appToken is not configured.
     */
    @Value("${appToken:}")
    private String appToken;

    /**
     * 租户的集成用户 token
     */
    public String getIamIntegrationToken(String tenantId) {
        JSONObject body = new JSONObject();
        // The body is built with fastjson, so a tenant id such as T1 is sent as {"tenantId":"T1"}
        // with proper escaping.
        body.put("tenantId", tenantId);
        String response = HttpUtil.createPost(moduleConfig.getIam().getDomain() + INTEGRATION_TOKEN_URL)
                .header("Content-Type", "application/json")
                .header("digi-middleware-auth-app", appToken)
                .body(body.toJSONString())
                .execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        // A null parse result or a missing token raises a BusinessException that carries the raw
        // reply, rather than returning null to callers.
        if (responseObj == null || responseObj.getString("token") == null) {
            throw new BusinessException("获取租户" + tenantId + "的集成token失败:" + response);
        }
        return responseObj.getString("token");
    }
}
