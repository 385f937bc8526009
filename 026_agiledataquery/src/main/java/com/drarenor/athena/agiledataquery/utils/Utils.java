/*
 * Builds the identity headers for calls to other services from the current request context, and
 * posts JSON with them through Hutool's HTTP client, optionally parsing the reply with fastjson.
 */
package com.drarenor.athena.agiledataquery.utils;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class Utils {

    /** the caller's token, tenant and locale for a call to another platform service */
    public static void requiredHeaders(HttpHeaders headers) {
        String token = AthenaUtils.getHeaderToken();
        // Empty values are left out so no blank header is sent; the token travels under both
        // header names.
        if (StringUtils.isNotEmpty(token)) {
            headers.set("token", token);
            headers.set("digi-middleware-auth-user", token);
        }
        String tenantId = AthenaUtils.getTenantIdSilent();
        if (StringUtils.isNotEmpty(tenantId)) {
            headers.set("tenantId", tenantId);
        }
        String userId = AthenaUtils.getUserId();
        if (StringUtils.isNotEmpty(userId)) {
            headers.set("userId", userId);
        }
        // Locale is always sent, zh_CN when the request had none.
        headers.set("locale", AthenaUtils.getCurrentLocale());
    }

    public static Map<String, String> requiredMapHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        requiredHeaders(headers);
        // toSingleValueMap keeps one value per header, including the application/json content type
        // set above.
        return headers.toSingleValueMap();
    }

    public static String postJson(String url, Map<String, String> headers, Object params) {
        // A null map means the current request's headers; a map the caller passes is used as it
        // is, with no identity headers added.
        return HttpUtil.createPost(url).headerMap(headers == null ? requiredMapHeaders() : headers, true)
                .body(JSON.toJSONString(params)).execute().body();
    }

    public static <T> T postJson(String url, Map<String, String> headers, Object params, Class<T> clazz) {
        // The raw reply text from the other overload is parsed straight into clazz.
        return JSON.parseObject(postJson(url, headers, params), clazz);
    }
}
