/*
 * Pushes a JSON payload to the EMC sync endpoint under the domain held in ModuleConfig. It
 * authenticates with the configured appToken in the digi-middleware-auth-app header and uses
 * Hutool's HTTP client rather than RestTemplate. Success depends only on the body's success flag.
 * Transport errors, parse errors and a false flag all end as one logged RuntimeException.
 */
package com.drarenor.athena.athena_deployer_service.http.emc;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.config.ModuleConfig;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * EMC API辅助类
 */
@Slf4j
@Component
public class EmcApiHelper {
    @Autowired
    private ModuleConfig moduleConfig;

    @Value("${appToken}")
    private String appToken;

    /**
     * 同步消息中心净空
     */
    public void publishSyncDap(JSONObject jsonObject) {
        String url = moduleConfig.getEmc().getDomain() + "/api/emc/v2/config/adp/sync";
        log.info("publishSyncDap url:{}",url);
        log.info("publishSyncDap json:{}",JSON.toJSONString(jsonObject));
        String response;
        Map<String, String> headers = new HashMap();
        headers.put("digi-middleware-auth-app", appToken);
        try {
            // The HTTP status code is not inspected, and only the parsed body decides the outcome.
            response = HttpUtil.createPost(url).addHeaders(headers).body(JSON.toJSONString(jsonObject)).execute().body();
            JSONObject responseObj = JSON.parseObject(response);
            boolean resultStatus = responseObj.getBoolean("success");
            if (!resultStatus) {
                // This exception is caught just below and rewrapped. A message "x" therefore
                // surfaces as "message center sync publish have exceptionx", with no space, and
                // the original cause is dropped.
                throw new RuntimeException(responseObj.getString("message"));
            }
        }catch (Exception e) {
            String errorMsg = "message center sync publish have exception" +e.getMessage();
            log.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }

    }
}
