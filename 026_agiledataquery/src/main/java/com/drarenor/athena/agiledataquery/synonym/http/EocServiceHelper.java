/*
 * Fetches the company list from the eoc service with a GET that carries the user token and the
 * configured application token as the two digi-middleware-auth headers. It returns the reply's
 * data object only when the body is non-empty and its code field equals 200. Otherwise it logs and
 * returns null.
 */
package com.drarenor.athena.agiledataquery.synonym.http;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class EocServiceHelper {
    private static final Logger log = LoggerFactory.getLogger(EocServiceHelper.class);

    @Value("${eocUrl}")
    private String eocUrl;

    @Value("${iamApToken}")
    private String appToken;

    @Autowired
    private RestTemplate restTemplate;

    public JSONObject getCompanyInfos(String token) {
        // Requests page 1 with a page size of 999 and empty orderBy and params values, so one call
        // returns at most 999 companies.
        String url = eocUrl + "/api/eoc/v2/corp/company?pageNum=1&pageSize=999&orderBy=&params=";

        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", token);
        headers.add("digi-middleware-auth-app", appToken);

        HttpEntity httpEntity = new HttpEntity(headers);
        log.info("调eoc获取公司数据地址为："+url);
        ResponseEntity<JSONObject> exchange = restTemplate.exchange(url, HttpMethod.GET, httpEntity, JSONObject.class, new HashMap());
        JSONObject body = exchange.getBody();
        if(Objects.nonNull(body) && (!body.isEmpty()) && body.getInteger("code") == 200){
            return  body.getJSONObject("data");
        }
        log.info("调eoc接口失败");
        return null;
    }
}
