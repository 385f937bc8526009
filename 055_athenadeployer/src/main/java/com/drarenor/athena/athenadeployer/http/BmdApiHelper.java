/*
 * Sends a model-release request for one application and environment to the model centre (BMD)
 * service and records the outcome through LogUtils rather than throwing. The base address comes
 * from ModuleConfig, and the caller supplies the token and the tenant list. Each call makes
 * exactly one of three log entries, for timeout, error code or success, and all three carry the
 * same generated message id.
 */
package com.drarenor.athena.athenadeployer.http;

import cn.hutool.core.util.IdUtil;
import cn.hutool.http.HttpException;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.service.deployTask.SyncModelCentralTask;
import com.drarenor.athena.athenadeployer.utils.LogUtils;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 模型中心api
 */
@Slf4j
@Component
public class BmdApiHelper {

    /**
     * Supplies the BMD domain; the release path is appended to it directly.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * 调用模型中心接口去跟新模型
     */
    public void modelRelease(String appId,
                             String envCode,
                             List<TenantUser> tenantUsers,
                             String token,
                             String version,
                             SyncModelCentralTask.SyncModelCentralParam param){
        // Read before the environment check, so a null param throws even when nothing would be
        // sent.
        String source = param.getSource();
        String appName = param.getAppName();
        // Each %s template is filled with the exception message or with the raw response text.
        String message = "调模型中心接口异常，失败原因:%s";
        String timeout = "调模型中心接口超时，失败原因:%s";
        Map<String, Object> body = new HashMap<>();
        body.put("appId", appId);
        log.info("模型中心对应的环境:{}", envCode);
        // With no environment code nothing is sent and no log entry is written; this is treated as
        // nothing to release, not as an error.
        if(StringUtils.isEmpty(envCode)){
            log.info("模型中心没有对应的环境");
            return;
        }
        body.put("envCode", envCode);
        // The tenant users are serialised as a JSON array under the key tenantsidList, and the
        // version string is sent as type.
        body.put("tenantsidList", tenantUsers);
        body.put("type", version);
        body.put("source", source);
        body.put("appName", appName);

        String url = moduleConfig.getBmd().getDomain() + "/server/semantic/api/v1/public/common/model/release";
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        log.info("modelRelease url:{}", url);
        // Only the header names are logged, so the token value stays out of the log.
        log.info("modelRelease headers:{}", headers.keySet());
        log.info("modelRelease body:{}", body);
        String response = null;
        // A 32-character hex id without dashes. It ties together the log entry written on each
        // outcome path and is quoted to the user in the failure hint.
        String message_id = IdUtil.fastUUID().replace("-","");
        try{
            response = HttpUtil.createRequest(Method.POST, url)
                    .addHeaders(headers)
                    .body(JSON.toJSONString(body))
                    .execute()
                    .body();
        }catch (HttpException e){
            LogUtils.buildAgileLog(appId, LogUtils.MODULE_AADCS, "modelRelease",
                    LogUtils.AADCS_504_0007, JSON.toJSONString(body), String.format(timeout,e.getMessage()),String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务" , LogUtils.THIRD_BMD), message_id);
            return;
        }
        log.info("modelRelease response:{}", response);
        // When parsing yields null, as for an empty body, the failure check below is skipped and
        // the success entry is written.
        JSONObject responseObj = JSON.parseObject(response);
        // Any code other than 200, including a missing code read as null, is logged as a failure.
        if(Objects.nonNull(responseObj) && !Objects.equals(responseObj.getInteger("code"), 200)){
            LogUtils.buildAgileLog(appId, LogUtils.MODULE_AADCS, "modelRelease",
                    LogUtils.AADCS_500_0015, JSON.toJSONString(body), String.format(message,response),String.format("请联系平台管理员，并提供消息序列号（%s）", message_id) , message_id);
            return;
        }
        LogUtils.buildAgileLog(appId, LogUtils.MODULE_AADCS, "modelRelease",
                LogUtils.SUCCESS, JSON.toJSONString(body), response, "" , message_id);
    }



}
