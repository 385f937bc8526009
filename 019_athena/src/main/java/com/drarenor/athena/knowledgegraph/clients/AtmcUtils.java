/*
 * Posts a task query to the ATMC service and returns the JSON answer parsed into a HashMap.
 */
package com.drarenor.athena.knowledgegraph.clients;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.kmservice.utils.KmHttpUtil;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * ATMC task queries.
 */
@Component
public class AtmcUtils {

    @Autowired
    @Qualifier("commonRestTemplate")
    RestTemplate restTemplate;

    /**
     * The base URL comes from the atmcUrl property. When that property is unset, requests go to
     * localhost:9999.
     */
    @Value("${atmcUrl:http://localhost:9999}")
    private String atmcUrl;

    public HashMap postAtmcTask(String token, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        KmHttpUtil.requiredHeaders(headers);
        // A non-null token replaces any token header KmHttpUtil may have set, while null leaves
        // the headers as they are.
        if (token != null) {
            headers.set("token", token);
        }
        // The body string is sent unchanged, and the answer string is parsed into a HashMap.
        String resp = restTemplate.postForObject(atmcUrl + "/api/atmc/v1/task/query", new HttpEntity<>(body, headers), String.class);
        return JSON.parseObject(resp, HashMap.class);
    }
}
