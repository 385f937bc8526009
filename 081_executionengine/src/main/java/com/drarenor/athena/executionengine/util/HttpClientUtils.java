/*
 * One shared RestTemplate posts a JSON string with the given headers and returns the answer body
 * as a string.
 */
package com.drarenor.athena.executionengine.util;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

/**
 * Posts a JSON body and returns the answer's body.
 */
public class HttpClientUtils {

    /**
     * Built once with default settings and shared by every call.
     */
    private static final RestTemplate REST_TEMPLATE = new RestTemplate();

    public static String doPost(String url, Map<String, String> headers, String jsonParams) {
        HttpHeaders httpHeaders = new HttpHeaders();
        // Null header values are skipped; the headers map itself must not be null.
        headers.forEach((key, value) -> {
            if (value != null) {
                httpHeaders.set(key, value);
            }
        });
        // An error status raises an exception from RestTemplate instead of returning a body.
        return REST_TEMPLATE.postForEntity(url, new HttpEntity<>(jsonParams, httpHeaders), String.class).getBody();
    }
}
