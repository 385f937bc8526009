/*
 * Looks up a tenant's numeric tenant SID by logging in to IAM as a fixed internal integration user
 * and reading tenantSid from the login response. getProfile is the public entry; it calls
 * getUserTenantSid, which calls identityLogin to build the login parameters and post them through
 * IAMService. A failure to call IAM becomes DWRuntimeException, which Spring Retry uses to repeat
 * getProfile. The class also holds helpers that sign a license key request with an MD5 digest,
 * then fetch the key from ThemeMap through the injected HTTP client and AES-decode it.
 */
package com.drarenor.athena.schedulemanager.service.srp.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.athena.schedulemanager.core.constant.StaticConfig;
import com.drarenor.athena.schedulemanager.core.exception.BusinessException;
import com.drarenor.athena.schedulemanager.core.message.ErrorCode;
import com.drarenor.athena.schedulemanager.core.util.CollectionUtil;
import com.drarenor.athena.schedulemanager.core.util.SecurityUtil;
import com.drarenor.athena.schedulemanager.core.util.StringUtil;
import com.drarenor.athena.schedulemanager.service.client.impl.CustomHttpClient;
import com.drarenor.athena.schedulemanager.util.JsonUtil;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMService;
import com.drarenor.iam.ServiceModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Service;

/**
 * 排程调用ThemeMap服务层实现
 */
@Service("scheduleTenantService")
public class TenantService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantService.class);

    @Autowired
    @Qualifier("scheduleCustomHttpClient")
    private CustomHttpClient httpClient;

    /**
     * Parameter names used in the license key request map built by licenseKeyParam.
     */
    public static final String LICENSEKEY_REQUEST_FROM = "requestFrom";
    public static final String LICENSEKEY_TIMESTAMP = "timestamp";
    public static final String LICENSEKEY_KEY = "key";

    // IAM登录所用的密码哈希，从配置中读取
    private static final String PASSWORD_HASH = DWApplicationConfigUtils.getProperty("schedule.IamClient.PASSWORD_HASH");

    /**
     * 获取用户租户id
     *
     * @return
     */
    private String getUserTenantSid(String tenantId) {
        // identityLogin returns null on a non-200 response, and MapUtils.getString then yields
        // null rather than throwing, so getProfile sees a blank SID.
        Map<String, Object> iamResult = identityLogin(tenantId);
        return MapUtils.getString(iamResult, "tenantSid");
    }

    /**
     * 使用iamService获取用户登录信息
     *
     * @return
     */
    private Map<String, Object> identityLogin(String tenantId) {
        // Capacity 4 matches the four entries put below.
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("tenantId", tenantId);
        paramMap.put("identityType", "internal");
        paramMap.put("userId", "integration");
        paramMap.put(this.getMapKey(), PASSWORD_HASH);

        ServiceModel iamModel = new ServiceModel();
        iamModel.setInvokeURL(StaticConfig.IAM_USERLOGINURL);
        iamModel.setParams(paramMap);
        iamModel.setRequestMethod(DWRequestMethod.POST);

        HttpResponseModel responseModel;
        try {
            // Any exception here, including transport errors, is rethrown as DWRuntimeException so
            // that getProfile's retry policy applies.
            responseModel = (HttpResponseModel) IAMService.invoke(iamModel);
            LOGGER.info("获取租户登录信息 = {}", responseModel);
        } catch (Exception e) {
            LOGGER.error("获取租户登录信息异常", e);
            // 申请用户登录信息异常
            throw new DWRuntimeException(ErrorCode.ERROR_LOGIN_CODE.getCode(), ErrorCode.ERROR_LOGIN_CODE.getMessage());
        }

        // Only status 200 is parsed; other statuses give null instead of an exception and are
        // therefore not retried.
        if (200 == responseModel.getHttpStatusCode()) {
            return com.alibaba.fastjson.JSONObject.parseObject(responseModel.getResponseBody());
        } else {
            return null;
        }
    }

    private String getMapKey() {
        return "passwordHash";
    }

    /**
     * 调用ThemeMap获取LicenseKey需要的参数
     *
     * @param tenantId
     * @return
     */
    private Map<String, Object> licenseKeyParam(String tenantId) {
        Map<String, Object> param = new HashMap<>(8);
        // The same timestamp is used in the digest input and sent as a parameter; reading the
        // clock twice could make them disagree.
        long timestamp = System.currentTimeMillis();

        //请求参数 加密md5
        StringBuilder sb = new StringBuilder();
        //md5加密获取key
        String key = SecurityUtil.getMd5Hex(sb.append(tenantId).append(StaticConfig.THEMEMAP_LICENSEKEY_REQUEST_FROM).append(timestamp).append(StaticConfig.THEMEMAP_LICENSEKEY_MD5_KEY).toString());

        //给其他参数塞值
        param.put("tenantId", tenantId);
        param.put(LICENSEKEY_REQUEST_FROM, StaticConfig.THEMEMAP_LICENSEKEY_REQUEST_FROM);
        param.put(LICENSEKEY_TIMESTAMP, timestamp);
        param.put(LICENSEKEY_KEY, key);
        return param;
    }

    /**
     * 排程调用themeMap获取LicenseKey
     *
     * @param tenantId
     * @return
     */
    private String getTenantSecretKey(String tenantId) {
        Map<String, Object> licenseKeyParam = this.licenseKeyParam(tenantId);

        // Sends the token of the current service context together with the tenant id.
        String httpResp = httpClient.doPost(StaticConfig.THEMEMAP_LICENSEKEY_URL, licenseKeyParam, DWServiceContext.getContext().getToken(), tenantId);

        JSONObject httpRespOjb = JsonUtil.getObject(httpResp);
        // Success needs a non-empty body with status 200 and a non-empty response field; otherwise
        // a BusinessException is thrown, with one error code for an empty key and another for a
        // failed call.
        if (CollectionUtil.isNotEmpty(httpRespOjb) && 200 == httpRespOjb.getIntValue("status")) {
            LOGGER.info("排程调用km获取LicenseKey成功！");
            String data = httpRespOjb.getString("response");
            if (StringUtil.isEmpty(data)) {
                throw new BusinessException(ErrorCode.PARAM_LICENSE_KEY_KEY_EMPTY_CODE);
            }
            return SecurityUtil.decodeAES(data);
        } else {
            LOGGER.error("排程调用ThemeMap获取LicenseKey异常，返回结果为[{}]", httpRespOjb);
            throw new BusinessException(ErrorCode.PARAM_KM_LICENSE_KEY_EMPTY_CODE);
        }
    }

    /**
     * 获取租户的tenantSid
     *
     * @param tenantId
     * @return
     */
    @Retryable(value = DWRuntimeException.class, backoff = @Backoff(delay = 1000, multiplier = 1.5))
    public Map<String, Object> getProfile(String tenantId) {
        Map<String, Object> profileMap = new HashMap<>(1);

        String tenantSid = this.getUserTenantSid(tenantId);
        // A blank SID leaves the map empty rather than failing; a non-numeric SID makes
        // Long.parseLong throw NumberFormatException, which is not retried.
        if (StringUtil.isNotBlank(tenantSid)) {
            profileMap.put("tenantSid", Long.parseLong(tenantSid));
        }
        return profileMap;
    }

}
