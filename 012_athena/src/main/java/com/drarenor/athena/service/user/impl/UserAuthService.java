/*
 * Implements the identity contract by passing each call to the IAM helper. parseToken also stores
 * the token on the current thread, and tenantInitServiceCode later reads it from there, so on one
 * thread parseToken has to run before that call.
 */
package com.drarenor.athena.service.user.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.http.DeployServiceV2ApiHelper;
import com.drarenor.athena.http.IamServiceApiHelper;
import com.drarenor.athena.http.iam.dto.AuthorizedTenantInfo;
import com.drarenor.athena.mapper.UserConvertMapper;
import com.drarenor.athena.service.user.UserAuthProvider;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UserAuthService implements UserAuthProvider {

    private final IamServiceApiHelper iamServiceApiHelper;
    private final UserConvertMapper userConvertMapper;
    private final ModuleConfig moduleConfig;
    private final DeployServiceV2ApiHelper deployServiceV2ApiHelper;

    @Override
    public TenantInfo parseToken(String token) {
        JSONObject identity = iamServiceApiHelper.analyzeToken(token);
        // The token is stored only after analyzeToken returns, so a token that IAM rejects with an
        // error status is never put on the thread.
        CurThreadInfoUtils.setToken(token);
        TenantInfo tenantInfo = new TenantInfo();
        tenantInfo.setId(identity.getString("userId"));
        tenantInfo.setName(identity.getString("userName"));
        tenantInfo.setTenantId(identity.getString("tenantId"));
        tenantInfo.setTenantName(identity.getString("tenantName"));
        // Fields missing from the identity stay null.
        tenantInfo.setTenantSid(identity.getLong("tenantSid"));
        return tenantInfo;
    }

    @Override
    public Boolean checkAppExist(String appCode, String token) {
        return iamServiceApiHelper.appExist(appCode, token);
    }

    @Override
    public List<AuthorizedTenantInfo> queryProdUserTenants(String token, String appCode) {
        return iamServiceApiHelper.queryAppUserTenants(token, appCode);
    }

    @Override
    public void tenantInitServiceCode(String tenantId) {
        // Takes the token from the current thread rather than from a parameter.
        iamServiceApiHelper.tenantInitServiceCode(tenantId, CurThreadInfoUtils.getToken());
    }

    @Override
    public String getTenantTeamId(String token) {
        return iamServiceApiHelper.getTenantTeamId(token);
    }
}
