/*
 * Posts tenant-level application data to an external design platform over HTTP, either to sync
 * published data or to delete an application. Both methods build the URL from the configured
 * domain plus a fixed path and fetch an integration token for the given tenant. They post the JSON
 * body with an app header and a user header, and treat any reply whose code is not 0 as failure.
 * Every failure, including network errors and unparseable replies, surfaces to the caller as a
 * BusinessException.
 */
package com.drarenor.athena.athena_deployer_service.http.tenantdesigner;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class TenantDesignerApiHelper {

    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    private IamService iamService;

    /**
     * Shared app credential sent in the digi-middleware-auth-app header of both requests, next to
     * the per-tenant user token.
     */
    @Value("${rest-url.appToken}")
    private String appToken;

    private static final String DesignAppDataSync = "/athena-designer/tenant/application/publishData/sync";
    private static final String DesignAppDataDelete = "/athena-designer/tenant/application/delete";


    public void syncDesignAppDataToTadpDb(JSONObject designDataJson,String tenantId) {
        String api = moduleConfig.getAtdp().getDomain() + DesignAppDataSync;

        try {
            // A fresh token is requested for the tenant on every call; nothing is cached here.
            String token = iamService.getIntegrationToken(tenantId);
            String response = HttpUtil.createPost(api)
                    .body(JSON.toJSONString(designDataJson))
                    .header("digi-middleware-auth-app", appToken)
                    .header("digi-middleware-auth-user", token)
                    .execute().body();

            JSONObject responseJson = JSON.parseObject(response);
            // A reply without a code field makes getInteger return null, so equals throws a
            // NullPointerException, which the catch below wraps like any other failure.
            if(!responseJson.getInteger("code").equals(0)){
                log.error("同步应用数据到租户级开发平台失败，返回数据："+response);
                throw new BusinessException("同步应用数据到租户级开发平台失败，返回数据："+response);
            }

        } catch (Exception e) {
            // This also catches the BusinessException thrown above, so callers see this general
            // message with the detailed one, including the raw reply, as its cause.
            throw new BusinessException("同步应用数据到租户级开发平台失败！", e);
        }

    }

    /**
     * 删除租户级接口
     */
    public void deployCleanTenantApp(JSONObject dataJson,String tenantId) {
        String api = moduleConfig.getAtdp().getDomain() + DesignAppDataDelete;

        try {
            String token = iamService.getIntegrationToken(tenantId);
            String response = HttpUtil.createPost(api)
                    .body(JSON.toJSONString(dataJson))
                    .header("digi-middleware-auth-app", appToken)
                    .header("digi-middleware-auth-user", token)
                    .execute().body();

            JSONObject responseJson = JSON.parseObject(response);
            // The reply is logged before the code check, so failed deletes are logged at both info
            // and error level.
            log.info("deleteTenantApplication-response:{}",responseJson);
            if(!responseJson.getInteger("code").equals(0)){
                log.error("请求租户级开发平台接口删除异常异常，返回数据："+response);
                throw new BusinessException("请求租户级开发平台接口删除异常异常，返回数据："+response);
            }

        } catch (Exception e) {
            throw new BusinessException("请求租户级开发平台接口删除异常异常！", e);
        }
    }
}
