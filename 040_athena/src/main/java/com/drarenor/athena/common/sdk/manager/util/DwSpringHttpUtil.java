/*
 * Sends JSON requests through one shared RestTemplate and converts the response body to the
 * requested generic type. Every call builds a fresh header set, sets the JSON content type first
 * and then runs the caller's consumer, which may add or override headers. POST calls send no URI
 * variables, and GET calls send no body.
 */
package com.drarenor.athena.common.sdk.manager.util;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * JSON calls of the SDK managers; the header consumer adds the call's own headers.
 */
public class DwSpringHttpUtil {

    private static final RestTemplate REST_TEMPLATE = new RestTemplate();

    private DwSpringHttpUtil() {
    }

    public static <T> T post(String url, Object body, ParameterizedTypeReference<T> responseType) {
        // The consumer does nothing, so the JSON content type is the only header sent.
        return post(url, body, responseType, headers -> {
        });
    }

    public static <T> T post(String url, Object body, ParameterizedTypeReference<T> responseType, Consumer<HttpHeaders> headerSetter) {
        return exchange(url, HttpMethod.POST, body, responseType, headerSetter, Collections.emptyMap());
    }

    public static <T> T get(String url, ParameterizedTypeReference<T> responseType, Consumer<HttpHeaders> headerSetter, Map<String, ?> uriVariables) {
        return exchange(url, HttpMethod.GET, null, responseType, headerSetter, uriVariables);
    }

    private static <T> T exchange(String url, HttpMethod method, Object body, ParameterizedTypeReference<T> responseType,
                                  Consumer<HttpHeaders> headerSetter, Map<String, ?> uriVariables) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headerSetter.accept(headers);
        // uriVariables fill the {name} placeholders in the URL; under the default error handler,
        // error statuses are thrown as exceptions instead of being returned as a body.
        return REST_TEMPLATE.exchange(url, method, new HttpEntity<>(body, headers), responseType, uriVariables).getBody();
    }
}
