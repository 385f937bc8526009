/*
 * Wraps three HTTP calls to a deployer service: listing a tenant's customer tenants, paging the
 * users of a tenant, and reading a tenant's version. Each method builds its URL from a domain in
 * ModuleConfig, sends a GET and parses the JSON reply with fastjson. The calls differ in HTTP
 * client (Spring RestTemplate or Hutool HttpUtil), headers, success code and error handling. They
 * share no state beyond the injected configuration.
 */
package com.drarenor.athena.http;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.auth.metadata.domain.TenantUserResult;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.config.RestUrlConfig;
import com.drarenor.athena.http.dto.IamTenantCustomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
@Slf4j
public class DeployServiceV2ApiHelper {
    private final ModuleConfig moduleConfig;
    private final RestTemplate httpRestTemplate;
    private final RestUrlConfig restUrlConfig;

    /**
     * Spring injects the configs, and the qualifier picks the RestTemplate bean named
     * httpRestTemplate.
     */
    public DeployServiceV2ApiHelper(ModuleConfig moduleConfig, RestUrlConfig restUrlConfig, @Qualifier("httpRestTemplate") RestTemplate httpRestTemplate) {
        this.moduleConfig = moduleConfig;
        this.restUrlConfig = restUrlConfig;
        this.httpRestTemplate = httpRestTemplate;
    }

    public List<IamTenantCustomInfo> queryCustomerTenants(String tenantId, String token) {
        // Takes its domain from the test deploy service entry, while the other two methods use the
        // deploy service entry.
        ModuleConfig.Module deployService = moduleConfig.getTest_deploy_service();
        String url = deployService.getDomain() + "/athena-deployer-service/tenant/allTenants?tenantId=" + tenantId;

        Map<String, String> headers = new HashMap<>();
        // Sends both the application token from RestUrlConfig and the caller's user token, while
        // the other methods send at most the user token.
        headers.put("digi-middleware-auth-app", restUrlConfig.getAppToken());
        headers.put("digi-middleware-auth-user", token);
        try {
            HttpEntity<Map<String, String>> httpEntity = new HttpEntity(headers);
            ResponseEntity<String> responseEntity = httpRestTemplate.exchange(url, HttpMethod.GET, httpEntity, String.class);
            JSONObject responseObj = JSON.parseObject(responseEntity.getBody());
            Integer code = responseObj.getInteger("code");
            // Success here is code 200, and any other or missing code yields an empty list rather
            // than an error.
            if (code != null && code.equals(200)) {
                return JSONObject.parseObject(responseObj.getJSONArray("data").toJSONString(), new TypeReference<List<IamTenantCustomInfo>>() {
                });
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            // Any failure inside the try, whether transport, parsing or a missing data array,
            // surfaces as this one business exception and drops the cause.
            throw new BusinessException("请求deployerService接口请求异常");
        }
    }


    public TenantUserResult allUserInTenant(String tenantId, String token, Integer pageSize, Integer pageNum) {
        String url = moduleConfig.getDeploy_service().getDomain() + "/athena-deployer-service/tenant/allUserInTenant?tenantId={}&pageSize={}&pageNum={}";
        // StrUtil.format fills the {} placeholders in order, so tenant t1, size 20 and page 1 give
        // ...tenantId=t1&pageSize=20&pageNum=1.
        url = StrUtil.format(url, tenantId, pageSize, pageNum);
        // With no try block, transport and parse errors reach the caller unchanged, and only the
        // user token header is sent.
        String response = HttpUtil.createGet(url).header("Content-Type", "application/json")
                .header("digi-middleware-auth-user", token).execute().body();
        return JSON.parseObject(response, TenantUserResult.class);
    }

   public String queryTenantVersion(String tenantId) {
        ModuleConfig.Module deploy = moduleConfig.getDeploy_service();
        String deployServiceDomain = deploy.getDomain();
        String url = deployServiceDomain + "/athena-deployer-service/tenant/tenantVersion/" + tenantId;
        String response;
        try {
            response = HttpUtil.createGet(url).header("Content-Type", "application/json").execute().body();
        } catch (IORuntimeException e) {
            // Hutool raises IORuntimeException on I/O failures such as timeouts, and these become
            // a business exception, while other exceptions propagate as they are.
            throw new BusinessException("/athena-deployer-service/tenant/tenantVersion 接口超时");
        }

        JSONObject responseObj = JSON.parseObject(response);

        int code = responseObj.getInteger("code");

        // This endpoint signals success with code 0, not 200 as in queryCustomerTenants, and any
        // other code throws.
        if (0 != code) {
            throw new RuntimeException("/tenant/tenantVersion，不能获取到沙箱或运行信息");
        }
        JSONArray data = responseObj.getJSONArray("data");

        // Only the first element of data is read, for its version field.
        JSONObject versionInfo = data.getJSONObject(0);
        return versionInfo.getString("version");
    }

}
