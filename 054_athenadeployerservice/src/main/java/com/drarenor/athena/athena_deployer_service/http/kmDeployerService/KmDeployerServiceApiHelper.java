/*
 * Calls a remote deployer service for a tenant: deploy, switch, read an event's logs and check an
 * app by source id. Each call first gets an integration token for the tenant from IamService and
 * sends it in a "token" header. It then posts to a path under the domain from ModuleConfig.
 * Deploy, switch and logs go through Hutool's HttpUtil and then parseResponse, so a non-zero code
 * becomes a BusinessException. checkApp uses the injected RestTemplate and does its own code
 * check. The eventId that deploy or switch returns is the key processLogsByKm uses to read that
 * event's logs.
 */
package com.drarenor.athena.athena_deployer_service.http.kmDeployerService;

import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeploySwitchParam;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Component
public class KmDeployerServiceApiHelper {

    @Autowired
    private  ModuleConfig moduleConfig;
    @Autowired
    private IamService iamService;
    private RestTemplate restTemplate;

    @Autowired
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * Sends the whole parameter object as the JSON body and returns the reply's eventId.
     * parseResponse throws first unless the reply's code is 0.
     */
    public String deployAppDataByKm(KmDeploySwitchParam kmDeploySwitchParam){

        // Headers
        String token = iamService.getIntegrationToken(kmDeploySwitchParam.getCurTenantId());
        //组装url
        String url = this.moduleConfig.getKmDeployerService().getDomain()+"/km-deployer-service/publish/deployApp";

        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        log.info("km-deployApp url:{}",url);
        // Only header names are logged, so the token value stays out of the log.
        log.info("km-deployApp headers:{}",headers.keySet());
        log.info("km-deployApp body:{}",kmDeploySwitchParam);
        // execute() runs the request synchronously and body() reads the reply text. The HTTP
        // status is not checked, so success is judged only by the code field parsed below.
        String strResult = HttpUtil.createRequest(Method.POST , url)
                .addHeaders(headers)
                .body(JSON.toJSONString(kmDeploySwitchParam))
                .execute()
                .body();

        log.info("km-deployApp response:{}", strResult);

        JSONObject jsonObject = JSON.parseObject(strResult);
        parseResponse(jsonObject);

        // Example: a reply {"code":0,"eventId":"e1"} returns "e1". A code-0 reply without eventId
        // returns null.
        return jsonObject.getString("eventId");
    }

    public String switchAppDataByKm(KmDeploySwitchParam kmDeploySwitchParam){

        // Headers
        String token = iamService.getIntegrationToken(kmDeploySwitchParam.getCurTenantId());
        //组装url
        String url = this.moduleConfig.getKmDeployerService().getDomain()+"/km-deployer-service/publish/switchApp";

        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);
        log.info("km-switchApp url:{}",url);
        log.info("km-switchApp headers:{}",headers.keySet());
        log.info("km-switchApp body:{}",kmDeploySwitchParam);
        String strResult = HttpUtil.createRequest(Method.POST , url)
                .addHeaders(headers)
                .body(JSON.toJSONString(kmDeploySwitchParam))
                .execute()
                .body();

        log.info("km-switchApp response:{}", strResult);

        JSONObject jsonObject = JSON.parseObject(strResult);
        parseResponse(jsonObject);

        return jsonObject.getString("eventId");
    }

    /**
     * The body is a JSON object holding only eventId, such as one returned by deploy or switch.
     * The result is the reply's data array, or null when there is none.
     */
    public JSONArray processLogsByKm(String eventId ,String tenantId){

        // Headers
        String token = iamService.getIntegrationToken(tenantId);
        //组装url
        String url = this.moduleConfig.getKmDeployerService().getDomain()+"/km-deployer-service/publish/deployLogs";

        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("token", token);

        JSONObject body = new JSONObject();
        body.put("eventId",eventId);
        log.info("km-deployLogs url:{}",url);
        log.info("km-deployLogs headers:{}",headers.keySet());
        log.info("km-deployLogs body:{}",body);
        String strResult = HttpUtil.createRequest(Method.POST , url)
                .addHeaders(headers)
                .body(JSON.toJSONString(body))
                .execute()
                .body();
        log.info("km-deployLogs response:{}", strResult);

        JSONObject jsonObject = JSON.parseObject(strResult);
        parseResponse(jsonObject);

        return jsonObject.getJSONArray("data");
    }

    /**
     * Posts a map body {sourceId} with the token header through RestTemplate and returns the
     * reply's boolean data field.
     */
    public Boolean checkApp(String sourceId , String tenantId){
        // Headers
        String token = iamService.getIntegrationToken(tenantId);
        //组装url
        String url = this.moduleConfig.getKmDeployerService().getDomain()+"/km-deployer-service/deploy/checkApp";


        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("token",token);

        Map<String , String> params = new HashMap<>();
        params.put("sourceId",sourceId);

        HttpEntity<Map<String,String>> request = new HttpEntity<>(params,httpHeaders);

        ResponseEntity<String> response = restTemplate.postForEntity(url, request, String.class);

        JSONObject res = JSON.parseObject(response.getBody());
        // A non-zero code is logged with the raw body and raised as a plain RuntimeException, not
        // the BusinessException of parseResponse.
        if (!res.getInteger("code").equals(0)) {
            log.error(String.format("checkApp 请求异常:%s", response.getBody()));
            throw new RuntimeException("checkApp 请求异常");
        }
        return res.getBoolean("data");

    }

    /**
     * Accepts only a reply whose code is exactly 0. A missing code counts as failure, and the null
     * check keeps the unboxing in the comparison from throwing. On failure the exception message
     * is the whole reply re-serialised, e.g. {"code":500,"msg":"x"}.
     */
    public void parseResponse(JSONObject res) {
        // 非0即为异常
        Integer code = res.getInteger("code");
        if (code != null && code == 0) {
            return;
        }
        throw new BusinessException(JSON.toJSONString(res));
    }
}
