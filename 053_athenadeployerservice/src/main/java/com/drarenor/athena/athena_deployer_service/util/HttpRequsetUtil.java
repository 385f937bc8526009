/*
 * Sends one synchronous HTTP request through Hutool, with the JSONObject body serialized by
 * fastjson and the given headers. The reply body is parsed back into a JSONObject.
 */
package com.drarenor.athena.athena_deployer_service.util;

import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.base.BusinessException;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HttpRequsetUtil {

    public static JSONObject sendHttpRequest(Method method, String url, Map<String, String> headers, JSONObject body) throws BusinessException {
        HttpResponse httpResponse = HttpUtil.createRequest(method, url)
                .addHeaders(headers)
                .body(JSON.toJSONString(body))
                .execute();
        int statusCode = httpResponse.getStatus();

        // Any status outside 200–299, for example 302 or 404, is logged with the response body and
        // raised as a BusinessException instead of being parsed.
        if (statusCode < 200 || statusCode >= 300) {
            log.error("访问接口："+url + "失败！响应状态码为：" + statusCode + "，详细信息：" + httpResponse.body());
            throw new BusinessException("访问接口："+url + "失败！响应状态码为：" + statusCode + "，详细信息：" + httpResponse.body());
        }

        return JSON.parseObject(httpResponse.body());
    }
}
