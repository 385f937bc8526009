/*
 * Calls IAM for tenant and user lookups: test-tenant check, token tenant match, secret-key login,
 * the tenant's default language, and integration-account info by tenant id or tenant sid. Some
 * calls go through the inherited post or postWithoutRouterkey. The login and language calls use
 * IAMService.invoke, where any exception, including an unsuccessful language reply, is rethrown as
 * ResponseStatusException IAM_500. Both integration lookups send the fixed integration user id and
 * a password hash read from application config.
 */
package com.drarenor.athena.cdme.service.client.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.ResponseStatusException;
import com.drarenor.athena.cdme.service.client.AbstractExecuteClient;
import com.drarenor.athena.cdme.service.client.IIamClient;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMService;
import com.drarenor.iam.ServiceModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service(value = "cdmeIamClient")
public class IamClient extends AbstractExecuteClient implements IIamClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(IamClient.class);
    /**
     * Boolean field in the tenant reply that marks a test tenant.
     */
    private static final String TENANT_KEY = "testTenant";
    private static final String INTEGRATION_ACCOUNT = "integration";
    /**
     * Read once from the cdme.IamClient.PASSWORD_HASH property when the class initialises, and
     * sent under the passwordHash key.
     */
    private static final String PASSWORD_HASH = DWApplicationConfigUtils.getProperty("cdme.IamClient.PASSWORD_HASH");

    /**
     * Posts {"id": tenantId} with no explicit token. The result is true only when the reply has
     * testTenant set; a missing key gives false, and the cast needs a Boolean value.
     */
    @Override
    public boolean isTest(String tenantId) {
        Map<String, Object> param = new HashMap<>(1);
        param.put("id", tenantId);

        LOGGER.info("侦测调用IAM查看是否是测试租户请求参数:[{}]", JsonUtil.getJsonString(param));
        Map<String, Object> resp = post(ConfigConstant.IAM_TENANT_SIMPLE_URL, param, null, Map.class);
        LOGGER.info("侦测调用IAM查看是否是测试租户返回结果:[{}]", JsonUtil.getJsonString(resp));

        if (resp.containsKey(TENANT_KEY)) {
            return (boolean) resp.get(TENANT_KEY);
        }
        return false;
    }


    /**
     * An empty token-analysis reply means no match; Objects.equals compares without throwing when
     * tenantId is null.
     */
    @Override
    public boolean isTenantIdMatchByToken(String tenantId) {
        JSONObject userInfo = getUserInfoByAnalyzeToken();
        if(userInfo.isEmpty()){
            return false;
        }
        return Objects.equals(tenantId,userInfo.getString("tenantId"));
    }

    /**
     * Sends no body and no explicit token to the token-analysis endpoint.
     */
    private JSONObject getUserInfoByAnalyzeToken(){
        return post(ConfigConstant.IAM_USER_TOKEN_ANALYZE_URL, null, null,  JSONObject.class);
    }


    /**
     * Exchanges a secret key for the IAM login reply using identityType secretKey; any failure,
     * including body parsing, becomes IAM_500 with the cause attached.
     */
    @Override
    public JSONObject getLoginResponse(String secretKey) {

        Map<String , Object> paramMap = new HashMap<>(4);
        paramMap.put("secretKey" , secretKey);
        paramMap.put("identityType" , "secretKey");

        ServiceModel iamModel = new ServiceModel();
        iamModel.setInvokeURL(ConfigConstant.IAM_USERLOGINURL);
        iamModel.setParams(paramMap);
        iamModel.setRequestMethod(DWRequestMethod.POST);
        try {
            HttpResponseModel responseModel = (HttpResponseModel) IAMService.invoke(iamModel);

            return JsonUtil.getObject(responseModel.getResponseBody());
        } catch (Exception e) {
            throw new ResponseStatusException(ErrorCodeEnum.IAM_500,e);
        }
    }

    @Override
    public String getDefaultLocale() {
        ServiceModel iamModel = new ServiceModel();
        iamModel.setInvokeURL("/api/iam/v2/tenant/metadata/language");
        iamModel.setToken(DWServiceContext.getContext().getToken());
        iamModel.setRequestMethod(DWRequestMethod.GET);
        LOGGER.info("获取租户默认语言别");
        try {
            HttpResponseModel responseModel = (HttpResponseModel) IAMService.invoke(iamModel);
            JSONObject result = JsonUtil.getObject(responseModel.getResponseBody());
            LOGGER.info("获取租户默认语言别返回内容：{}",responseModel.getResponseBody());
            // Missing or false success throws here, is caught below and is wrapped again, so
            // callers receive IAM_500 wrapping IAM_500.
            if(BooleanUtils.isNotTrue(result.getBoolean("success"))){
                throw new ResponseStatusException(ErrorCodeEnum.IAM_500);
            }
            return result.getString("data");
        } catch (Exception e) {
            throw new ResponseStatusException(ErrorCodeEnum.IAM_500,e);
        }
    }

    /**
     * 500, 502, 503 and 504 map to their IAM codes; null and every other status map to
     * IAM_OTHER_ERR.
     */
    @Override
    protected ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus) {
        if (null == httpStatus) {
            return ErrorCodeEnum.IAM_OTHER_ERR;
        }
        switch (httpStatus) {
            case INTERNAL_SERVER_ERROR:
                return ErrorCodeEnum.IAM_500;
            case BAD_GATEWAY:
                return ErrorCodeEnum.IAM_502;
            case SERVICE_UNAVAILABLE:
                return ErrorCodeEnum.IAM_503;
            case GATEWAY_TIMEOUT:
                return ErrorCodeEnum.IAM_504;
            default:
                return ErrorCodeEnum.IAM_OTHER_ERR;
        }
    }

    @Override
    protected boolean isNeedAuthInfo() {
        return true;
    }

    /**
     * Uses plain post, unlike getTenantId, which posts to the same URL but sends tenantSid and
     * skips the router key.
     */
    @Override
    public JSONObject getIntegration(String tenantId) {
        Map<String, String> requestBody = new HashMap<>(4);

        requestBody.put("tenantId", tenantId);
        requestBody.put("userId", INTEGRATION_ACCOUNT);
        requestBody.put(this.getMapKey(), PASSWORD_HASH);
        LOGGER.info("调用iam获取集成帐号租户为：{}", tenantId);
        JSONObject result = this.post(ConfigConstant.IAM_INTEGRATION_URL, requestBody, null, JSONObject.class);
        LOGGER.info("调用iam获取集成帐号信息为：{}", JsonUtil.getJsonString(result));
        return result;
    }

    @Override
    public JSONObject getTenantId(String tenantSid) {
        Map<String, String> requestBody = new HashMap<>(4);
        requestBody.put("tenantSid", tenantSid);
        requestBody.put("userId", "integration");
        requestBody.put(this.getMapKey(), PASSWORD_HASH);
        LOGGER.info("调用iam获取租户ID请求参数为：{}", tenantSid);

        // Adds the app-auth header, chosen by MULTIPLEAPPENV exactly as in the ESP SDK headers.
        Consumer<HttpHeaders> headerAdder = (headers) -> {
            headers.set("digi-middleware-auth-app",ConfigConstant.MULTIPLEAPPENV
                    ? ConfigConstant.MERGED_IAM_APP_TOKEN: ConfigConstant.IAM_APP_TOKEN);
        };
        JSONObject result = this.postWithoutRouterkey(ConfigConstant.IAM_INTEGRATION_URL, requestBody, null, JSONObject.class, headerAdder);
        LOGGER.info("调用iam获取帐号信息为：{}", JsonUtil.getJsonString(result));
        return result;
    }

    private String getMapKey() {
        return "passwordHash";
    }
}
