/*
 * Carries one HTTP call's request and response data into script variables, together with the
 * collection context inherited from BaseScriptContext. Callers fill the url, body and headers for
 * the request, then record the status code, success flag, raw and parsed body, and response
 * headers.
 */
package com.drarenor.athena.datacollect.context;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Http请求上下文
 * 用于在脚本变量中传递Http请求的相关信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class HttpRequestContext extends BaseScriptContext {
    /**
     * 请求地址
     */
    private String url;

    /**
     * 请求体
     */
    private Object requestBody;

    /**
     * 请求头
     */
    private Map<String, Object> requestHeader;

    /**
     * 响应状态码
     */
    private Integer responseStatusCode;

    /**
     * 响应是否成功
     */
    private boolean responseSuccess;

    /**
     * 响应体（字符串）
     */
    private String responseBodyStr;

    /**
     * 响应体（对象）
     */
    private Object responseBody;

    /**
     * 响应头
     */
    private Map<String, String> responseHeader;

    /**
     * 默认构造函数
     */
    public HttpRequestContext() {
        // The no-args form leaves the collection context null until setCollectContext supplies
        // one.
        super(null);
    }

    /**
     * 构造函数
     * @param url 请求地址
     * @param collectContext 采集上下文
     */
    public HttpRequestContext(String url, CollectContext collectContext) {
        super(collectContext);
        this.url = url;
    }
}
