/*
 * Sends a JSON request through one shared RestTemplate and returns only the body, converted to the
 * requested class.
 */
package com.drarenor.athena.cdme.service.client;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * JSON request with the given headers; a 4XX/5XX answer is thrown as RestTemplate's HTTP exceptions.
 */
@Component("cdmeCustomHttpClient")
public class CustomHttpClient {

    private final RestTemplate restTemplate = new RestTemplate();

    public <T> T execute(String url, Object serviceParam, HttpHeaders headers, Class<T> cls, HttpMethod httpMethod, Object... uriVariables) {
        // A caller's headers object is changed in place, since its content type is overwritten
        // with JSON.
        HttpHeaders requestHeaders = headers == null ? new HttpHeaders() : headers;
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        // Only the body is returned, so the status and headers are dropped, and an empty body
        // gives null.
        return restTemplate.exchange(url, httpMethod, new HttpEntity<>(serviceParam, requestHeaders), cls, uriVariables).getBody();
    }
}
