/*
 * Posts a JSON request body to the dcdpinteract execute-and-return endpoint with the caller's
 * token in a header named token, then unwraps the reply down to data.detail. Each failed step is
 * logged and returns a new empty JSONObject: a non-200 status, a null body, a missing data, or a
 * missing detail. As a result a caller gets a non-null object but cannot tell an empty result
 * apart from a failure.
 */
package com.drarenor.athena.agiledataquery.synonym.http;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class DcdpinteractApiHelper {
    private static final Logger log= LoggerFactory.getLogger(DcdpinteractApiHelper.class);
    /**
     * The base address comes from the property rest-url.dcdpinteract, and the endpoint path is
     * appended on each call.
     */
    @Value("${rest-url.dcdpinteract}")
    private String dcdpinteractUrl;

    @Autowired
    private RestTemplate restTemplate;

    public JSONObject getDataBySql(JSONObject reqBody, String token){
        String url = dcdpinteractUrl + "/api/ddl/execute/and/return";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token",token);

        HttpEntity httpEntity = new HttpEntity(reqBody, headers);
        log.info("调地端获取数据地址为："+url);
        // The response JSON is deserialised straight into a fastjson JSONObject, so the nested
        // fields can be read with getJSONObject.
        ResponseEntity<JSONObject> result= restTemplate.postForEntity(url,httpEntity, JSONObject.class);
        int statusCodeValue = result.getStatusCodeValue();
        if(statusCodeValue != 200) {
            log.info("调地端获取数据失败");
            return new JSONObject();
        }
        JSONObject body = result.getBody();
        if(Objects.isNull(body)){
            log.info("调地端获取数据body为空");
            return new JSONObject();
        }
        JSONObject data = body.getJSONObject("data");
        if(Objects.isNull(data)){
            log.info("调地端获取数据data为空");
            return new JSONObject();
        }
        JSONObject detail = data.getJSONObject("detail");
        if(Objects.isNull(detail)){
            log.info("调地端获取数据detail为空");
            return new JSONObject();
        }
        return detail;
    }
}
