/*
 * Sends a JSON POST that carries the caller's token in both the token and
 * digi-middleware-auth-user headers, and returns the response body as a string. A non-2xx reply
 * surfaces as RestClientResponseException, which is logged and its body returned instead of
 * thrown, so callers read error bodies and success bodies the same way.
 */
package com.drarenor.athena.schedulemanager.service.client.impl;

import com.drarenor.athena.schedulemanager.core.util.StringUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

/**
 * JSON POST with the token and routerKey headers; an error response returns its body.
 */
@Component("scheduleCustomHttpClient")
public class CustomHttpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomHttpClient.class);

    private final RestTemplate restTemplate = new RestTemplate();

    public String doPost(String url, Map<String, Object> param, String token, String routerKey) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token", token);
        headers.set("digi-middleware-auth-user", token);
        // A null or blank routerKey leaves the header out instead of sending it empty.
        if (StringUtil.isNotBlank(routerKey)) {
            headers.set("routerKey", routerKey);
        }
        try {
            return restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(param, headers), String.class).getBody();
        } catch (RestClientResponseException e) {
            LOGGER.error("[url={}]HTTP请求失败: {}", url, e.getResponseBodyAsString());
            return e.getResponseBodyAsString();
        }
    }
}
