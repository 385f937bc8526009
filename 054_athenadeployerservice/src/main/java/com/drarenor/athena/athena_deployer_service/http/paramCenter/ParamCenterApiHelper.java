/*
 * Asks the parameter center to clear its cached application data for a set of tenants.
 * paramCenterCleanCache checks its input and gets an integration token for the single tenantId
 * from IamService. It builds the URL from the configured param-center domain and POSTs a JSON body
 * with module getApplications and the tenantIds list. The token and the configured appToken go in
 * the request headers. Any response whose JSON status field is not 200 becomes a BusinessException
 * that carries the raw body.
 */
package com.drarenor.athena.athena_deployer_service.http.paramCenter;

import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.param.ParamCenterCleanCacheParam;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @desc: 参数中心api的helper类
 */

@Slf4j
@Component
public class ParamCenterApiHelper {


    /**
     * Injected from the rest-url.appToken property and sent as the digi-middleware-auth-app header
     * on every call.
     */
    @Value("${rest-url.appToken}")
    private String appToken;


    @Autowired
    private IamService iamService;

    @Autowired
    private ModuleConfig moduleConfig;


    /**
     * 应用运行时参数中心应用缓存服务-清理缓存
     * @param paramCenterCleanCacheParam
     */
    public void paramCenterCleanCache(ParamCenterCleanCacheParam paramCenterCleanCacheParam) {

        String  tenantId=paramCenterCleanCacheParam.getTenantId();
        List<String> tenantIds = paramCenterCleanCacheParam.getTenantIds();
        // tenantId is used only to get the token, and tenantIds picks the caches to clear. If
        // either is missing, the call is skipped with a warning and no exception, so the caller
        // gets no sign that nothing was sent.
        if (StringUtils.isBlank(tenantId) || CollectionUtils.isEmpty(tenantIds)) {
            log.warn("清除运行态参数中心缓存的请求参数缺失,tenantId:{}, tenantIds:{}", tenantId, tenantIds);
            return;
        }

        String integrationToken = iamService.getIntegrationToken(tenantId);

        String url = moduleConfig.getParamCenter().getDomain() + "/restful/standard/paramcenter/application/cleanCache";

        Map<String, String> headers = new HashMap<>();
        headers.put("token", integrationToken);
        headers.put("digi-middleware-auth-app", appToken);
        headers.put("Content-Type", "application/json; charset=UTF-8");

        JSONObject requestBody = new JSONObject();
        requestBody.put("module", "getApplications");
        requestBody.put("tenantIds", tenantIds);

        log.info("paramCenter clean cache url:{}", url);
        // only header names are logged, the values carry tokens
        log.info("paramCenter clean cache headers:{}", headers.keySet());
        log.info("paramCenter clean cache request:{}", requestBody);

        // Runs a blocking request and reads the body whatever the HTTP status code is. Success is
        // judged only by the status field in the JSON that follows.
        String body = HttpUtil.createRequest(Method.POST, url)
                .addHeaders(headers)
                .body(JSON.toJSONString(requestBody))
                .execute()
                .body();

        log.info("paramCenter clean cache response:{}", body);

        JSONObject resultObj = JSON.parseObject(body);
        // Comparing with Integer.valueOf(200).equals avoids unboxing, so a missing status field
        // counts as a failure instead of raising NullPointerException.
        if (!Integer.valueOf(200).equals(resultObj.getInteger("status"))) {
            throw new BusinessException("调用/restful/standard/paramcenter/application/cleanCache接口清理应用参数缓存失败！返回信息：" + body);
        }
    }

}
