/*
 * Sends one HTTP request with Hutool, using the fastjson-serialized body and the given headers.
 * For a 2xx status it returns the response body parsed as a JSONObject; for any other status it
 * logs the URL, status and body and throws BusinessException.
 */
package com.drarenor.athena.athena_deployer_service.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.system.BusinessException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequsetUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpRequsetUtil.class);

    public static JSONObject sendHttpRequest(Method method, String url, Map<String, String> headers, JSONObject body) throws BusinessException {
        HttpResponse httpResponse = ((HttpRequest) HttpUtil.createRequest(method, url)
                .addHeaders(headers))
                .body(JSON.toJSONString(body))
                .execute();
        int statusCode = httpResponse.getStatus();
        // 200 through 299 inclusive count as success.
        if (statusCode >= 200 && statusCode < 300) {
            return JSON.parseObject(httpResponse.body());
        } else {
            log.error("访问接口：" + url + "失败！响应状态码为：" + statusCode + "，详细信息：" + httpResponse.body());
            throw new BusinessException("访问接口：" + url + "失败！响应状态码为：" + statusCode + "，详细信息：" + httpResponse.body());
        }
    }
}
