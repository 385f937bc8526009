/*
 * Fetches a tenant's integration-account login (token and the like) from IamManager and returns it
 * as a fastjson JSONObject, converting the AuthoredUser bean with JSONObject.toJSON.
 */
package com.drarenor.athena.atmc.http.restful.iam;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.iam.sdk.manager.IamManager;

import org.springframework.stereotype.Service;

/**
 * IAM 租户服务
 */
@Service
public class TenantService {

    /**
     * 租户集成账号的登录信息(token 等)
     */
    public JSONObject queryApiVirtualToken(String tenantId) {
        AuthoredUser user = IamManager.queryApiVirtualToken(tenantId);
        return (JSONObject) JSONObject.toJSON(user);
    }
}
