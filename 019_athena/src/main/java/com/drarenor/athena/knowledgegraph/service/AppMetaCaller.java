/*
 * Performs one call to a datamap standard service and parses the text reply into the requested
 * type. For a get, call puts each param into the query string; otherwise it serializes the whole
 * param map as the JSON body of a POST. The static of method builds the single-entry maps that
 * callers pass in.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.kmservice.utils.KmHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Calls the datamap module's standard services (tenant data kept by datamap).
 */
@Component
public class AppMetaCaller {

    /**
     * Uses its own plain RestTemplate instead of the shared commonRestTemplate bean.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * By default the service calls its own server, on the port from server.port with 8080 as the
     * fallback.
     */
    @Value("${datamapUrl:http://localhost:${server.port:8080}/restful/standard/datamap}")
    private String datamapUrl;

    public static Map<String, Object> of(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    public <T> T call(String path, String method, Map<String, Object> params, Class<T> clazz) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        KmHttpUtil.requiredHeaders(headers);
        String body;
        // Any method other than get, in any letter case, is sent as a POST.
        if ("get".equalsIgnoreCase(method)) {
            UriComponentsBuilder uri = UriComponentsBuilder.fromHttpUrl(datamapUrl + path);
            if (params != null) {
                params.forEach((k, v) -> uri.queryParam(k, v));
            }
            body = restTemplate.exchange(uri.toUriString(), HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        } else {
            body = restTemplate.exchange(datamapUrl + path, HttpMethod.POST, new HttpEntity<>(JSON.toJSONString(params), headers), String.class).getBody();
        }
        // An empty reply body parses to null, which DataMapService treats as no response.
        return JSON.parseObject(body, clazz);
    }
}
