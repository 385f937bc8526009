/*
 * Answers tenant queries by combining IAM token analysis and tenant lists with the deploy service.
 * Each token-based lookup calls analyzeToken again, with no caching, and maps the identity fields
 * it returns. List results are either converted by the mapper into TenantDetailDto or passed on as
 * raw JSON objects.
 */
package com.drarenor.athena.service.tenant.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dto.TenantDetailDto;
import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.http.DeployServiceV2ApiHelper;
import com.drarenor.athena.http.IamServiceApiHelper;
import com.drarenor.athena.mapper.UserConvertMapper;
import com.drarenor.athena.service.tenant.TenantService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service("designerTenantServiceImpl")
@RequiredArgsConstructor
public class TenantServiceImpl implements TenantService {

    private final IamServiceApiHelper iamServiceApiHelper;
    private final DeployServiceV2ApiHelper deployServiceV2ApiHelper;
    private final UserConvertMapper userConvertMapper;

    @Override
    public List<TenantDetailDto> queryCustomerTenants(String token) {
        // Resolves the tenant id from the token first, then asks the deploy service for that
        // tenant's customer tenants and maps the result.
        return userConvertMapper.tenantCustomInfoToTenantDetail(deployServiceV2ApiHelper.queryCustomerTenants(getTenantByToken(token), token));
    }

    @Override
    public List<JSONObject> queryUserTenants(String token) {
        // Writes the typed list back to a JSON string so that each tenant comes back as a generic
        // JSONObject with the same fields.
        return JSON.parseArray(JSON.toJSONString(iamServiceApiHelper.queryUserTenants(token)), JSONObject.class);
    }

    @Override
    public List<TenantDetailDto> queryUserTenantsV2(String token) {
        return userConvertMapper.toTenantDetailDto(iamServiceApiHelper.queryUserTenants(token));
    }

    @Override
    public String getTenantByToken(String token) {
        // Reads only the tenantId field of the analyzed identity; all other fields are dropped.
        return iamServiceApiHelper.analyzeToken(token).getString("tenantId");
    }

    @Override
    public JSONObject getTenantInfoByToken(String token) {
        return iamServiceApiHelper.analyzeToken(token);
    }

    @Override
    public TenantInfo getTenantInfoByTokenV2(String token) {
        // Uses the same field mapping as UserAuthService.parseToken, but does not store the token
        // on the current thread.
        JSONObject identity = iamServiceApiHelper.analyzeToken(token);
        TenantInfo tenantInfo = new TenantInfo();
        tenantInfo.setId(identity.getString("userId"));
        tenantInfo.setName(identity.getString("userName"));
        tenantInfo.setTenantId(identity.getString("tenantId"));
        tenantInfo.setTenantName(identity.getString("tenantName"));
        // getLong converts a numeric or numeric-string tenantSid; a missing field gives null.
        tenantInfo.setTenantSid(identity.getLong("tenantSid"));
        return tenantInfo;
    }

    @Override
    public String getTenantVersionByTenantId(String tenantId) {
        return deployServiceV2ApiHelper.queryTenantVersion(tenantId);
    }
}
