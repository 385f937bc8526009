package com.drarenor.athena.manager.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * SDK 的 HTTP 调用工具，以 JSON 发送请求体并按类型引用解析响应
 */
public class DwAHttpUtil {

    private static final RestTemplate REST_TEMPLATE = new RestTemplate();

    public static <T> T post(String url, Object body, ParameterizedTypeReference<T> responseType) {
        return post(url, body, responseType, Function.identity(), Collections.emptyMap());
    }

    public static <T> T post(String url, Object body, ParameterizedTypeReference<T> responseType,
                             Function<HttpHeaders, HttpHeaders> headersFunction) {
        return post(url, body, responseType, headersFunction, Collections.emptyMap());
    }

    public static <T> T post(String url, Object body, ParameterizedTypeReference<T> responseType,
                             Map<String, ?> uriVariables) {
        return post(url, body, responseType, Function.identity(), uriVariables);
    }

    private static <T> T post(String url, Object body, ParameterizedTypeReference<T> responseType,
                              Function<HttpHeaders, HttpHeaders> headersFunction, Map<String, ?> uriVariables) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Object> entity = new HttpEntity<>(body, headersFunction.apply(headers));
        return REST_TEMPLATE.exchange(url, HttpMethod.POST, entity, responseType, uriVariables).getBody();
    }
}
