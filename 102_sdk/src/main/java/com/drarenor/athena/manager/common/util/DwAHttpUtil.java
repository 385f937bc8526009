/*
 * All public overloads funnel into the private post, which sets a JSON content type, lets the
 * caller's function change the headers, then adds the logged-in user's token under USER_TOKEN only
 * when no such header is present. One shared RestTemplate sends the POST, and only the response
 * body is returned, parsed into the type the ParameterizedTypeReference carries.
 */
package com.drarenor.athena.manager.common.util;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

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
 * SDK 的 HTTP 调用工具，以 JSON 发送请求体并按类型引用解析响应；未给出用户 token 时带上当前登录用户的 token
 */
public class DwAHttpUtil {

    private static final RestTemplate REST_TEMPLATE = new RestTemplate();
    private static final String USER_TOKEN = "digi-middleware-auth-user";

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
        // The function's result replaces the headers, so it must return a header object rather
        // than null; a USER_TOKEN header it sets keeps priority over the one added below.
        headers = headersFunction.apply(headers);
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // Skipped when no user is authenticated or the user has no token.
        if (user != null && user.getToken() != null && !headers.containsKey(USER_TOKEN)) {
            headers.add(USER_TOKEN, user.getToken());
        }
        HttpEntity<Object> entity = new HttpEntity<>(body, headers);
        // uriVariables fill {name} placeholders in the url, and the empty map leaves it as it is;
        // with the default error handling, 4xx and 5xx responses raise RestTemplate exceptions
        // instead of returning a body.
        return REST_TEMPLATE.exchange(url, HttpMethod.POST, entity, responseType, uriVariables).getBody();
    }
}
