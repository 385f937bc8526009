/*
 * Talks to IAM in three ways. Login and token analysis are POSTs to the configured IAM domain, and
 * the customer-tenant listing is a GET; each parses the JSON response with fastjson. The tenant id
 * comes from the current user, and the tenant token is fetched through the IAM helper for that
 * tenant.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.dto.tenant.TenantDTO;
import com.drarenor.athena.athenadeployer.dto.user.UserDTO;
import com.drarenor.athena.athenadeployer.http.IamApiHelper;
import com.drarenor.athena.athenadeployer.service.IAMService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * IAM：登录、token 解析、租户 token、客户下的租户
 */
@Service
public class IAMServiceImpl implements IAMService {

    private static final String LOGIN_URL = "/api/iam/v2/identity/login";
    private static final String TOKEN_ANALYZE_URL = "/api/iam/v2/identity/token/analyze";
    private static final String CUSTOMER_TENANTS_URL = "/api/iam/v2/tenant/customer/tenants";

    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    private IamApiHelper iamApiHelper;

    /**
     * Sent as the app auth header on every direct IAM call; it is empty when the property is not
     * set.
     */
    @Value("${appToken:}")
    private String appToken;

    @Override
    public String getTenantToken() {
        // The token is requested for the current user's tenant, so a user must be set.
        return iamApiHelper.getIamIntegrationToken(getTenantId());
    }

    @Override
    public String getTenantId() {
        return AthenaUserLocal.getUser().getTenantId();
    }

    @Override
    public UserDTO drarenorLogin(String account, String password) {
        JSONObject body = new JSONObject();
        body.put("userId", account);
        // The password argument is sent as given in the passwordHash field.
        body.put("passwordHash", password);
        String response = HttpUtil.createPost(moduleConfig.getIam().getDomain() + LOGIN_URL)
                .header("Content-Type", "application/json").header("digi-middleware-auth-app", appToken)
                .body(body.toJSONString()).execute().body();
        UserDTO userDTO = JSON.parseObject(response, UserDTO.class);
        // A missing body or a body without a token is treated as a failed login, and the raw
        // response is put in the exception message.
        if (userDTO == null || userDTO.getToken() == null) {
            throw new BusinessException("登录失败:" + response);
        }
        return userDTO;
    }

    @Override
    public UserDTO tokenAnalyze(String token) {
        String response = HttpUtil.createPost(moduleConfig.getIam().getDomain() + TOKEN_ANALYZE_URL)
                .header("digi-middleware-auth-app", appToken).header("digi-middleware-auth-user", token)
                .execute().body();
        UserDTO userDTO = JSON.parseObject(response, UserDTO.class);
        if (userDTO != null) {
            // The analyzed token is put onto the result, whatever token field the response
            // carried.
            userDTO.setToken(token);
        }
        return userDTO;
    }

    @Override
    public List<TenantDTO> tenantsByCustomer(String master) {
        String response = HttpUtil.createGet(moduleConfig.getIam().getDomain() + CUSTOMER_TENANTS_URL)
                .header("digi-middleware-auth-app", appToken).header("digi-middleware-auth-user", master)
                .execute().body();
        return JSON.parseArray(response, TenantDTO.class);
    }
}
