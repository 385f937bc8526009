/*
 * Thin POST helper over one RestTemplate that every call shares; RestTemplate is thread-safe once
 * built.
 */
package com.drarenor.athena.common.utils;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class HttpClientBaseUtil {

    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * With the default error handler, a 4xx or 5xx reply throws instead of returning a
     * ResponseEntity.
     */
    public <T> ResponseEntity<T> post(String url, HttpEntity<?> request, Class<T> responseType) {
        return restTemplate.postForEntity(url, request, responseType);
    }
}
