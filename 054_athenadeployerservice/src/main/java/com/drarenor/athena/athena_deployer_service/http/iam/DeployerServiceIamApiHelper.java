/*
 * Wraps IAM and GMC HTTP endpoints with hutool. Most IAM calls go through post, which serializes
 * the body to JSON, logs and throws BusinessException on any non-200 status, and returns the
 * parsed reply, or an empty object when the reply parses to null. syncBackUri, iamCleanTenant and
 * iamBatchDeletePermissions first log in as the integration user through getIamIntegrationToken
 * and send that token in the user header. The two GMC calls take their token from the caller
 * instead and check the status themselves.
 */
package com.drarenor.athena.athena_deployer_service.http.iam;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.iam.IamCleanTenantReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.BuyApplicationReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.DeletePermissionReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.GmcModuleUpdateReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.GmcMultiLanguageDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.TenantInfoDto;
import com.drarenor.athena.base.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * IAM 及 GMC 接口
 */
@Slf4j
@Component
public class DeployerServiceIamApiHelper {

    private static final String LOGIN_INTERNAL = "/api/iam/v2/identity/login/internal";

    private static final String SYNC_BACK_URI = "/api/iam/v2/app/backuri/sync";

    private static final String CLEAN_TENANT = "/api/iam/v2/tenant/application/clean";

    private static final String BUY_APPLICATION_TENANTS = "/api/iam/v2/tenant/application/purchased";

    private static final String BATCH_DELETE_PERMISSIONS = "/api/iam/v2/permission/batch/delete";

    private static final String GMC_MULTI_LANGUAGE_SEARCH = "/api/gmc/v2/multi/language/{}";

    private static final String GMC_MODULE_UPDATE = "/api/cloudgoods/modules";

    /**
     * Fixed user id for the internal login; the password hash comes from configuration, never from
     * callers.
     */
    private static final String INTEGRATION_USER = "integration";

    @Value("${module.iam.domain}")
    private String iamUrl;

    @Value("${module.gmc.domain}")
    private String gmcUrl;

    @Value("${rest-url.appToken}")
    private String appToken;

    @Value("${integrationInternalPasswordHash}")
    private String integrationPasswordHash;

    /**
     * 以集成账号登录租户，返回 token
     */
    public String getIamIntegrationToken(String tenantId) {
        JSONObject param = new JSONObject();
        param.put("tenantId", tenantId);
        param.put("userId", INTEGRATION_USER);
        param.put("passwordHash", integrationPasswordHash);
        param.put("identityType", "token");
        // The login request carries only the app header; a reply with no non-empty token field
        // raises a BusinessException that quotes the whole reply.
        JSONObject res = post(iamUrl + LOGIN_INTERNAL, null, param);
        String token = res.getString("token");
        if (StrUtil.isEmpty(token)) {
            throw new BusinessException("获取iam集成token失败:" + res);
        }
        return token;
    }

    /**
     * 同步应用的回调地址
     */
    public void syncBackUri(String application, String appType, String tenantId) {
        JSONObject param = new JSONObject();
        param.put("appId", application);
        param.put("appType", appType);
        // No token is cached, so every call logs in again and costs two HTTP requests.
        post(iamUrl + SYNC_BACK_URI, getIamIntegrationToken(tenantId), param);
    }

    public void iamCleanTenant(IamCleanTenantReqDto reqDto) {
        // The whole DTO, appId and tenantId, is posted as the body; its tenantId also decides
        // whose integration token is used.
        post(iamUrl + CLEAN_TENANT, getIamIntegrationToken(reqDto.getTenantId()), reqDto);
    }

    /**
     * 查询给定租户中已购买该应用的租户
     */
    public List<TenantInfoDto> buyApplicationTenantInfos(BuyApplicationReqDto reqDto) {
        // Sent with the app header only; data is re-serialized and parsed as a TenantInfoDto list,
        // so a missing data key yields null rather than an empty list.
        JSONObject res = post(iamUrl + BUY_APPLICATION_TENANTS, null, reqDto);
        return JSON.parseArray(JSON.toJSONString(res.get("data")), TenantInfoDto.class);
    }

    public Boolean iamBatchDeletePermissions(DeletePermissionReqDto reqDto) {
        JSONObject res = post(iamUrl + BATCH_DELETE_PERMISSIONS, getIamIntegrationToken(reqDto.getTenantId()), reqDto);
        // Only an explicit success:false counts as failure; a reply of {} has no success field, so
        // getBoolean gives null and the method returns true.
        return !Boolean.FALSE.equals(res.getBoolean("success"));
    }

    public GmcMultiLanguageDto gmcMultiLanguageSearch(Long sid, String token) {
        String url = gmcUrl + StrUtil.format(GMC_MULTI_LANGUAGE_SEARCH, sid);
        HttpResponse response = HttpUtil.createGet(url).addHeaders(headers(token)).execute();
        if (response.getStatus() != 200) {
            throw new BusinessException("查询商品多语言信息失败:" + response.body());
        }
        JSONObject data = JSON.parseObject(response.body()).getJSONObject("data");
        // A missing or null data object yields an empty DTO instead of null.
        return data == null ? new GmcMultiLanguageDto() : data.toJavaObject(GmcMultiLanguageDto.class);
    }

    public void updateGmcModule(GmcModuleUpdateReqDto reqDto, String token) {
        HttpResponse response = HttpUtil.createPost(gmcUrl + GMC_MODULE_UPDATE).addHeaders(headers(token))
                .body(JSON.toJSONString(reqDto)).execute();
        if (response.getStatus() != 200) {
            throw new BusinessException("更新商品模组失败:" + response.body());
        }
    }

    private JSONObject post(String url, String token, Object body) {
        HttpResponse response = HttpUtil.createPost(url).addHeaders(headers(token)).body(JSON.toJSONString(body)).execute();
        if (response.getStatus() != 200) {
            log.error("调用{}失败:{}", url, response.body());
            throw new BusinessException("调用" + url + "失败:" + response.body());
        }
        // fastjson returns null for an empty body, so the fallback keeps every caller's result
        // non-null.
        JSONObject res = JSON.parseObject(response.body());
        return res == null ? new JSONObject() : res;
    }

    private Map<String, String> headers(String token) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("digi-middleware-auth-app", appToken);
        // Calls made without a token, such as the login, send only the app header.
        if (token != null) {
            header.put("digi-middleware-auth-user", token);
        }
        return header;
    }
}
