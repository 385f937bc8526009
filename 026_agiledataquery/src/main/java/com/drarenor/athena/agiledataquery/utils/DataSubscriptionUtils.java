/*
 * Sends a schedule configuration as JSON, with the caller's identity headers from Utils, to the
 * dispatcher, and reports the outcome as the string "success" or "fail" instead of throwing.
 */
package com.drarenor.athena.agiledataquery.utils;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Sends subscription schedules to ADE (scdispatcher): POST adds, PUT changes, DELETE removes.
 */
@Component
public class DataSubscriptionUtils {

    private static final Logger log = LoggerFactory.getLogger(DataSubscriptionUtils.class);

    @Autowired
    private RestTemplate restTemplate;

    @Value("${scdispatcherUrl}")
    private String scdispatcherUrl;

    /** "success" when ADE answers status 200, else "fail"; url is a full address or a path at ADE */
    public String postDataSubscription(Object config, String url, HttpMethod method) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        Utils.requiredHeaders(headers);
        // Relative paths are prefixed with the configured base, so "/schedule" becomes
        // scdispatcherUrl + "/schedule"; anything starting with "http", https included, is used as
        // given.
        String address = url.startsWith("http") ? url : scdispatcherUrl + url;
        try {
            JSONObject body = restTemplate.exchange(address, method, new HttpEntity<>(config, headers), JSONObject.class).getBody();
            // Success needs the body's own status field to be 200, not just an HTTP 2xx; comparing
            // from Integer.valueOf(200) keeps a missing status from throwing a
            // NullPointerException.
            if (body != null && Integer.valueOf(200).equals(body.getInteger("status"))) {
                return "success";
            }
            log.error("schedule {} {} failed: {}", method, address, body);
        } catch (RuntimeException e) {
            log.error("schedule {} {} failed", method, address, e);
        }
        return "fail";
    }
}
