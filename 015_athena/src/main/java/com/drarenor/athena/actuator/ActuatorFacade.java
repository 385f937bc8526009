/*
 * Calls an external endpoint described by an execution config and parses the JSON reply into the
 * requested type.
 */
package com.drarenor.athena.actuator;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.mongodb.domain.ExecuteConfig;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 按执行配置调用接入方接口
 */
@Component
public class ActuatorFacade {

    public <T> T execute(String executeType, ActuatorExecuteConfig config, Map<String, Object> params,
                         Map<String, Object> contextMap, Class<T> resultType) {
        // Only the HTTP execution type is handled. Any other value, null included, throws
        // BusinessException before a request is built.
        if (!ExecuteConfig.EXECUTE_TYPE_HTTP.equals(executeType)) {
            throw new BusinessException("不支持的执行类型: " + executeType);
        }
        // The method name is upper-cased before Method.valueOf, so "post" becomes POST. A name
        // with no matching Hutool Method constant throws IllegalArgumentException.
        HttpRequest request = HttpRequest.of(config.getUrl())
                .method(Method.valueOf(config.getMethod().toUpperCase()))
                .header("Content-Type", "application/json")
                .body(JSON.toJSONString(params));
        if (config.getHeaders() != null) {
            // Each header value is turned into a string with String.valueOf, so a null value is
            // sent as the text "null".
            config.getHeaders().forEach((key, value) -> request.header(key, String.valueOf(value)));
        }
        return JSON.parseObject(request.execute().body(), resultType);
    }
}
