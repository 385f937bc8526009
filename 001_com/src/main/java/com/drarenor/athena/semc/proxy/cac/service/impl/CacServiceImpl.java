/*
 * Calls the cac HTTP service through RestTemplate to check whether a tenant holds an unexpired
 * purchase of a goods code and to fetch the current user's app list. Both requests send the app
 * token from the environment properties in a header. The app list call also sends the calling
 * user's token, taken from the auth context. Failures are logged and turned into a false result or
 * a null list instead of being thrown.
 */
package com.drarenor.athena.semc.proxy.cac.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.cac.service.CacService;

import io.vavr.Tuple2;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class CacServiceImpl implements CacService{

    @Resource
    private EnvProperties envProperties;

    @Resource
    private RestTemplate restTemplate;

    @Override
    public boolean verifyAppAuthorized(String tenantId, String code) {
        // Keeps only the boolean half of the detailed result, so every failure path of
        // verifyAppAuthorizedResult reads here as not authorized.
        return verifyAppAuthorizedResult(tenantId, code)._2;
    }

    @Override
    public Tuple2<String, Boolean> verifyAppAuthorizedResult(String tenantId, String code) {
        // /api/cac/:version/authorizations/tenants/:tenant-id/goods/:code
        String url = envProperties.getCacUri()+ "/api/cac/v4/authorizations/tenants/"+tenantId+"/goods/"+code;
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.add("digi-middleware-auth-app", envProperties.getAppToken());
            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(null, headers);
            ResponseEntity<Map> response = restTemplate.exchange(url,
                    HttpMethod.GET, requestEntity, Map.class);
            log.debug("verify if the app is authorized, tenantId:{}, code:{}, result:{}",tenantId,code, JsonUtils.objectToString(response));
            // A body without purchaseId counts as no purchase and falls through to the false
            // result below.
            if(response.getBody() != null && response.getBody().containsKey("purchaseId")){
                // String.valueOf turns a missing expiredTime into the text null, which fails to
                // parse and ends in the catch block, so the result is false.
                String expiredTime = String.valueOf(response.getBody().get("expiredTime"));
                // Authorized only while now is strictly before the expiry parsed from the
                // yyyy-MM-dd HH:mm:ss text; if now equals the expiry, compareTo gives 0 and the
                // result is false.
                boolean result = LocalDateTime.now().compareTo(LocalDateTime.parse(expiredTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))) < 0;
                return new Tuple2<>(code, result);
            }
        } catch (Exception ex) {
            log.error("verify if the app is authorized occur error, tenantId:{}, code:{}", tenantId, code, ex);
        }
        return new Tuple2<>(code, false);
    }

    @Override
    public JSONArray queryCurrentUserAppList() {
        // /api/cac/:version/authorizations/current/user/apps
        String url = envProperties.getCacUri() + "/api/cac/v4/authorizations/current/user/apps";
        // The user token is read before the try block, so a failure here is not caught by the
        // handler below.
        String userToken = AppAuthContextHolder.getContext().getAuthoredUser().getToken();
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.add("digi-middleware-auth-app", envProperties.getAppToken());
            headers.add("digi-middleware-auth-user", userToken);

            ResponseEntity<JSONObject> respEntity = restTemplate.exchange(url, HttpMethod.GET,
                    new HttpEntity<>(null, headers), JSONObject.class);
            // Only a 200 status with a body yields the data array; any other reply is logged and
            // ends in the null return.
            if(200 == respEntity.getStatusCodeValue() && respEntity.getBody() != null){
                return respEntity.getBody().getJSONArray("data");
            }else{
                log.info("query current user app list return empty. url:{}, statusCode:{}, response:{}", url, respEntity.getStatusCodeValue(), JSONObject.toJSONString(respEntity.getBody()));
            }
        } catch (Exception ex) {
            log.error("query current user app list occur error", ex);
        }
        // Null stands for both an exception and a non-200 reply, so callers cannot tell them apart
        // and must check for null.
        return null;
    }

}
