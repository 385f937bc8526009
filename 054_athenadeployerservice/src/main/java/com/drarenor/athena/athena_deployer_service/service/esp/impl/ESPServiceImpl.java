/*
 * Calls tenant services synchronously through the ESP SDK. invokeEspSync builds the request with
 * EspCommonUtils, invokes it, parses the body to StdData, and throws on code -1; otherwise it
 * returns the parameter map. The two sync methods go through invokeQuietly, which only logs
 * failures. The SDK version lookup instead turns any failure into a BusinessException. Each call
 * adds the app token header only when a token is given.
 */
package com.drarenor.athena.athena_deployer_service.service.esp.impl;

import com.drarenor.athena.athena_deployer_service.domain.esp.response.StdData;
import com.drarenor.athena.athena_deployer_service.service.esp.ESPService;
import com.drarenor.athena.athena_deployer_service.util.EspCommonUtils;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 经 ESP 同步调用租户服务（LCDP 数据视图、作业与模型同步，服务 SDK 版本查询）
 */
@Slf4j
@Service
public class ESPServiceImpl implements ESPService {

    private static final String DATA_VIEW_SYNC_API = "athena.lcdp.dataview.sync";

    private static final String ACTIVITY_SYNC_API = "athena.lcdp.activity.model.sync";

    private static final String SDK_VERSION_API = "dap.sdk.version.get";

    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * @param tenantId    租户
     * @param serviceName ESP 服务名（api）
     * @param serviceProd 服务所在产品
     */
    @Override
    public Map<String, Object> invokeEspSync(String tenantId, String serviceName, String serviceProd,
                                             Map<String, String> headers, Map<String, Object> body) throws Exception {
        RequestModel requestModel = EspCommonUtils.createEspRequestModel(serviceName, serviceProd, tenantId, headers, body, moduleConfig);
        ResponseModel responseModel = Invoker.invokeRestSync(requestModel);
        StdData stdData = EspCommonUtils.toStdData(responseModel.getBodyJsonString());
        // Only the exact code string -1 counts as a failure; any other code, null included,
        // returns the parameter map, which may itself be null.
        if ("-1".equals(stdData.getCode())) {
            throw new BusinessException(serviceName + " 调用失败:" + stdData.getDescription());
        }
        return stdData.getParameter();
    }

    @Override
    public void callDataViewEspServiceApi(Map<String, Object> body, String tenantId, String appToken, String serviceCode) {
        invokeQuietly(DATA_VIEW_SYNC_API, serviceCode, tenantId, appToken, body);
    }

    @Override
    public void callActivityEspServiceApi(Map<String, Object> body, String application, String publishFlag,
                                          String tenantId, String appToken, String serviceCode) {
        // The body is copied into a new map, with null treated as empty, so adding application and
        // publishFlag never changes the caller's map.
        Map<String, Object> param = new HashMap<>(body == null ? new HashMap<>() : body);
        param.put("application", application);
        param.put("publishFlag", publishFlag);
        invokeQuietly(ACTIVITY_SYNC_API, serviceCode, tenantId, appToken, param);
    }

    /**
     * 服务 SDK 版本，如 5.2.0.1136-xxx
     */
    @Override
    public String getModelDrivenEvnVersion(String tenantId, String appToken, String serviceCode, String compareVersion) {
        try {
            // serviceCode fills the serviceProd slot, so the version API is called on that
            // product, with an empty body.
            Map<String, Object> parameter = invokeEspSync(tenantId, SDK_VERSION_API, serviceCode, appHeader(appToken), new HashMap<>());
            Object version = parameter == null ? null : parameter.get("version");
            if (version == null) {
                throw new BusinessException(serviceCode + "服务未返回SDK版本");
            }
            // A missing version throws; a non-string value such as a number is turned into text
            // with String.valueOf.
            return String.valueOf(version);
        } catch (BusinessException e) {
            // A BusinessException is rethrown unchanged so its message is not wrapped twice; any
            // other exception is wrapped with the service code.
            throw e;
        } catch (Exception e) {
            throw new BusinessException(serviceCode + "服务SDK版本查询失败:" + e.getMessage(), e);
        }
    }

    /**
     * 同步失败只记录日志，不影响发版
     */
    private void invokeQuietly(String api, String serviceCode, String tenantId, String appToken, Map<String, Object> body) {
        // Any exception, including the BusinessException raised for code -1, is logged with the
        // api and service code and then swallowed.
        try {
            invokeEspSync(tenantId, api, serviceCode, appHeader(appToken), body);
        } catch (Exception e) {
            log.error("{} 调用{}失败:{}", api, serviceCode, e.getMessage(), e);
        }
    }

    private Map<String, String> appHeader(String appToken) {
        Map<String, String> headers = new HashMap<>();
        // A null token leaves the map empty instead of sending a null header value.
        if (appToken != null) {
            headers.put("digi-middleware-auth-app", appToken);
        }
        return headers;
    }
}
