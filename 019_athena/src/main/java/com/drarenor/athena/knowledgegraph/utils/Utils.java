/*
 * Static HTTP helpers: one builds a JSON header map with the headers KmHttpUtil requires, and
 * another POSTs an object as JSON and parses the reply into a given class.
 */
package com.drarenor.athena.knowledgegraph.utils;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.kmservice.utils.KmHttpUtil;

import cn.hutool.http.HttpUtil;

import java.util.Map;

import org.springframework.http.HttpHeaders;

public class Utils {

    public static void requiredHeaders(HttpHeaders headers) {
        KmHttpUtil.requiredHeaders(headers);
    }

    public static Map<String, String> requiredMapHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/json");
        requiredHeaders(headers);
        // toSingleValueMap keeps only the first value of each header name.
        return headers.toSingleValueMap();
    }

    public static <T> T postJson(String url, Map<String, String> headers, Object params, Class<T> clazz) {
        // The true flag makes these headers replace any of the same name already on the request.
        String body = HttpUtil.createPost(url).headerMap(headers, true).body(JSON.toJSONString(params)).execute().body();
        return JSON.parseObject(body, clazz);
    }
}
