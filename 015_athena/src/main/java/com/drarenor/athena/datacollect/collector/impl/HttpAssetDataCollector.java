/*
 * Fetches pages over HTTP for the base collector. Each fetchPage builds a request context from the
 * resolved executor url, a copy of its headers and a body made from the collect context. An
 * optional request script may then replace url, headers and body before the request is POSTed as
 * JSON through a retry template built from the executor's retry settings. The response becomes an
 * AssetCollectApiResponse, optionally through a response script, and then a PageResult; the
 * request context is the one object carrying state between these steps. Variables for expression
 * resolution come from the injected variable service, and any failure in the chain is rethrown as
 * a BusinessException naming the http type.
 */
package com.drarenor.athena.datacollect.collector.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.convertor.BaseConverter;
import com.drarenor.athena.datacollect.api.dto.AssetCollectApiRequest;
import com.drarenor.athena.datacollect.api.dto.AssetCollectApiResponse;
import com.drarenor.athena.datacollect.collector.BaseAssetDataCollector;
import com.drarenor.athena.datacollect.context.CollectContext;
import com.drarenor.athena.datacollect.context.HttpRequestContext;
import com.drarenor.athena.datacollect.model.CollectExecutorProp;
import com.drarenor.athena.datacollect.model.PageResult;
import com.drarenor.athena.service.assembly.RVariableService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.retry.RetryCallback;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Http 资产分页采集执行实现
 * <p>
 * ## 核心功能：
 * 1. fetchPage的执行流程封装：requestScript => request => responseScript => responseBody转换
 * 2. 参数表达式解析
 * 3. 请求/响应脚本支持
 * 4. 请求重试机制（指数退避或固定间隔策略）
 * 5. HTTP请求头动态配置
 *
 * 注意：
 * 1. 子类若要实现分页参数的封装（func，type等特殊参数），只需要重写 buildRequestContext() 方法 和 processResult() 方法
 * 2. 或者自定义请求入参逻辑，直接重写 fetchPage()方法
 *
 *
 * @see AssetCollectApiRequest 统一传入入参封装实现
 * @see AssetCollectApiResponse 统一传出返回体封装实现
 *
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class HttpAssetDataCollector extends BaseAssetDataCollector {

    /**
     * 注入Http工具
     */
    protected final RestTemplate restTemplate;
    /**
     * 业务服务，提供变量
     */
    protected final RVariableService variableService;

    @Override
    public String getType() {
        // Type key for this collector; it also prefixes every error message built by fetchPage.
        return "http";
    }

    /**
     * 查询一页数据
     *
     * @param collectContext
     * @return
     */
    @Override
    protected PageResult<AssetCollectApiResponse.AssetDataItem> fetchPage(CollectContext collectContext) {
        // By now the base class has already resolved the url, headers and loop parameters on this
        // executor.
        CollectExecutorProp executor = collectContext.getConfig().getExecutor();
        try {
            //构建请求上下文
            HttpRequestContext requestContext = buildRequestContext(collectContext, executor);
            //处理请求脚本
            processRequestScript(executor, requestContext);

            //执行 HTTP 请求
            execute(executor, requestContext);
            /**
             * 处理响应脚本
             * 注意：2种格式
             * 1.默认响应转换为   AssetCollectApiResponse result
             * 2.用户自定义响应脚本：Object result
             */
            processResponseScript(executor, requestContext);

            /**
             * 处理结果
             */
            return processResult(collectContext, requestContext, executor);
        } catch (Exception e) {
            // Wraps everything, including the BusinessException thrown by processResult, so every
            // message starts with the type; the base class loop then aborts the whole run.
            throw new BusinessException(StrUtil.format("{}执行器失败!msg:{}", getType(), e.getMessage()), e);
        }
    }

    /**
     * 初始化 请求上下文
     *
     * @param collectContext
     * @param executor
     * @return
     */
    protected HttpRequestContext buildRequestContext(CollectContext collectContext, CollectExecutorProp executor) {
        //构建请求上下文
        HttpRequestContext requestContext = new HttpRequestContext(executor.getUrl(), collectContext);
        // Copied into a fresh map so a request script that edits headers does not change the
        // executor reused for every page; null header config becomes an empty map.
        requestContext.setRequestHeader(new HashMap<>(MapUtil.emptyIfNull(executor.getHeaders())));
        //构建请求参数
        requestContext.setRequestBody(AssetCollectApiRequest.buildRequestMap(collectContext));
        return requestContext;
    }

    /**
     * 处理请求脚本
     */
    protected void processRequestScript(CollectExecutorProp executor, HttpRequestContext requestContext) {
        // A blank or missing script leaves the built request unchanged.
        if (StrUtil.isBlank(executor.getRequestScript())) {
            return;
        }

        HttpRequestContext resultContext = scriptExecutor.execute(executor.getRequestScript(), requestContext, HttpRequestContext.class);
        if (resultContext == null || requestContext.getRequestBody() == null) {
            log.warn("http请求脚本执行结果为null,忽略脚本处理！");
        }else{
            // The script's url, headers and body replace the current ones wholesale; null headers
            // from the script leave only the JSON content type set by buildHeaders.
            requestContext.setUrl(resultContext.getUrl());
            requestContext.setRequestHeader(resultContext.getRequestHeader());
            requestContext.setRequestBody(resultContext.getRequestBody());
        }
    }

    /**
     * 执行HTTP请求
     * 支持配置重试策略
     */
    protected void execute(CollectExecutorProp executor, HttpRequestContext requestContext) {
        HttpHeaders headers = buildHeaders(requestContext.getRequestHeader());
        HttpEntity<Object> entity = new HttpEntity<>(requestContext.getRequestBody(), headers);
        if (log.isDebugEnabled()) {
            log.debug("HTTP请求参数：url:{},header:{},body:{}", executor.getUrl(), BaseConverter.INSTANCE.serialize(headers),
                    BaseConverter.INSTANCE.serialize(requestContext.getRequestBody()));
        }

        //创建动态重试模板（根据配置决定是否重试）
        RetryTemplate dynamicRetryTemplate = createRetryTemplate(executor);

        //执行HTTP请求（支持重试）
        ResponseEntity<String> resp = dynamicRetryTemplate.execute(request(requestContext.getUrl(), entity));

        // Only the final response is recorded; attempts that threw inside the retry template leave
        // no trace here.
        requestContext.setResponseSuccess(resp.getStatusCode().is2xxSuccessful());
        requestContext.setResponseStatusCode(resp.getStatusCode().value());
        // asSingleValueMap keeps only the first value of each header name.
        requestContext.setResponseHeader(resp.getHeaders().asSingleValueMap());
        // The raw body is stored twice: as a string kept for logs and error messages, and as the
        // initial responseBody that processResponseScript later replaces with a parsed object.
        requestContext.setResponseBodyStr(resp.getBody());
        requestContext.setResponseBody(resp.getBody());
        String responseBodyStr = (String) requestContext.getResponseBody();
        if (log.isDebugEnabled()) {
            log.debug("HTTP请求响应：url:{},status:{},body:{}", executor.getUrl(), requestContext.getResponseStatusCode(), responseBodyStr);
        }
    }

    /**
     * 构建请求逻辑
     *
     * @param url
     * @param entity
     * @return
     */
    protected RetryCallback<ResponseEntity<String>, RuntimeException> request(String url, HttpEntity<?> entity) {
        // Every attempt posts the same entity again; retryCount is zero on the first try, so the
        // log counts attempts from one.
        return retryContext -> {
            log.debug("发送HTTP请求: url={}, attempt={}", url, retryContext.getRetryCount() + 1);
            // Always a POST whatever the configuration, and the body comes back as an unparsed
            // String.
            return restTemplate.postForEntity(url, entity, String.class);
        };
    }

    /**
     * 响应脚本处理
     */
    protected void processResponseScript(CollectExecutorProp executor, HttpRequestContext requestContext) {
        String responseBodyStr = requestContext.getResponseBodyStr();

        //请求失败
        if (!requestContext.isResponseSuccess() || StrUtil.isBlank(responseBodyStr)) {
            // On a non-2xx status or blank body, responseBody keeps the raw string and neither
            // parsing nor the response script runs.
            log.warn("HTTP接口返回非成功状态: status={},body:{}", requestContext.getResponseStatusCode(), responseBodyStr);
        } else {
            // Without a response script the body must already have the standard response shape.
            if (StrUtil.isBlank(executor.getResponseScript())) {
                //默认使用标准的AssetCollectApiResponse响应体
                AssetCollectApiResponse respBody = scriptExecutor.convertResult(responseBodyStr, AssetCollectApiResponse.class);
                requestContext.setResponseBody(respBody);
            } else {
                //自定义响应体结构：先转为Map交给脚本处理，再转换为AssetCollectApiResponse
                Map<String,Object> responseBodyMap = scriptExecutor.convertResult(responseBodyStr, Map.class);
                // The script sees the parsed map as responseBody and must return a context whose
                // responseBody converts to the standard response.
                requestContext.setResponseBody(responseBodyMap);
                HttpRequestContext result = scriptExecutor.execute(executor.getResponseScript(), requestContext, HttpRequestContext.class);
                if (result == null || result.getResponseBody() == null) {
                    // When the script yields nothing, responseBody keeps the parsed map instead of
                    // a standard response.
                    log.warn("http响应脚本执行结果为null,忽略脚本处理！");
                } else {
                    requestContext.setResponseBody(scriptExecutor.convertResult(result.getResponseBody(), AssetCollectApiResponse.class));
                }
            }
        }
    }

    /**
     * 处理响应结果
     */
    protected PageResult<AssetCollectApiResponse.AssetDataItem> processResult(CollectContext collectContext, HttpRequestContext requestContext, CollectExecutorProp executor) {
        // Relies on processResponseScript having left a standard response object in responseBody.
        AssetCollectApiResponse responseBody = (AssetCollectApiResponse) requestContext.getResponseBody();
        //请求失败
        if (responseBody == null || !responseBody.success()) {
            log.error("HTTP请求失败: status={}, url={},body:{}",
                    requestContext.getResponseStatusCode(), executor.getUrl(), requestContext.getResponseBodyStr());
            // A missing or unsuccessful body is wrapped by fetchPage and ends the whole collection
            // in the base class.
            throw new BusinessException(StrUtil.format("接口调用异常！status:{}, url={}", requestContext.getResponseStatusCode(), executor.getUrl()));
        }
        // Page number and size come from the collect context, so hasMore is judged against the
        // configured page size.
        return convertToPageResult(responseBody, collectContext.getPageNo(), collectContext.getPageSize());
    }

    /**
     * 根据配置创建动态重试模板
     * 核心功能：
     * 1. 支持固定间隔重试（multiplier<=1.0）
     * 2. 支持指数退避重试（multiplier>1.0）
     * 3. 未启用重试时只执行一次请求
     */
    protected RetryTemplate createRetryTemplate(CollectExecutorProp executor) {
        // Built anew for every request from the executor's current retry settings; nothing is
        // cached between pages.
        RetryTemplate template = new RetryTemplate();
        CollectExecutorProp.Retry retry = executor.getRetry();

        if (retry != null && retry.isEnabled()) {
            //配置重试策略（最大尝试次数）
            SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy();
            // SimpleRetryPolicy's default retries any exception the callback throws, with this
            // count including the first attempt; once exhausted, the last exception is rethrown.
            retryPolicy.setMaxAttempts(retry.getMaxAttempts());
            template.setRetryPolicy(retryPolicy);

            // 判断模式：如果 multiplier > 1.0，使用指数退避；否则使用固定间隔
            if (retry.getMultiplier() > 1.0) {
                //指数退避策略
                ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
                // Example: interval 1000, multiplier 2, maxInterval 5000 and maxAttempts 4 give
                // waits of 1000, 2000 and 4000 ms between the four attempts; a further wait would
                // be capped at 5000.
                backOffPolicy.setInitialInterval(retry.getInterval());           //初始间隔
                backOffPolicy.setMaxInterval(retry.getMaxInterval());            //最大间隔
                backOffPolicy.setMultiplier(retry.getMultiplier());              //倍数因子
                template.setBackOffPolicy(backOffPolicy);

                log.debug("配置指数退避策略: initialInterval={}ms, maxInterval={}ms, multiplier={}",
                        backOffPolicy.getInitialInterval(),
                        backOffPolicy.getMaxInterval(),
                        backOffPolicy.getMultiplier());
            } else {
                //固定间隔策略
                FixedBackOffPolicy backOffPolicy = new FixedBackOffPolicy();
                // A multiplier of 1.0 or less lands here, and every retry waits the same interval.
                backOffPolicy.setBackOffPeriod(retry.getInterval());
                template.setBackOffPolicy(backOffPolicy);

                log.debug("配置固定退避策略: interval={}ms", backOffPolicy.getBackOffPeriod());
            }
        } else {
            //不启用重试，maxAttempts=1表示只执行一次请求
            SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy();
            // With retry absent or disabled, one attempt runs and its exception propagates
            // straight out.
            retryPolicy.setMaxAttempts(1);
            template.setRetryPolicy(retryPolicy);
        }

        return template;
    }

    /**
     * 构建HTTP请求头
     *
     * @param headersConfig 头配置
     * @return HTTP头
     */
    protected HttpHeaders buildHeaders(Map<String, Object> headersConfig) {
        HttpHeaders headers = new HttpHeaders();
        // JSON content type is set first, so a configured Content-Type header replaces it through
        // set.
        headers.setContentType(MediaType.APPLICATION_JSON);

        if (headersConfig != null && !headersConfig.isEmpty()) {
            for (Map.Entry<String, Object> entry : headersConfig.entrySet()) {
                // set replaces any earlier value for the name; a null value is sent as the text
                // null because of String.valueOf.
                headers.set(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        return headers;
    }


    /**
     * 转换为统一分页结果
     * 返回条数不少于 pageSize 时视为还有更多数据
     */
    protected PageResult<AssetCollectApiResponse.AssetDataItem> convertToPageResult(
            AssetCollectApiResponse apiResponse, Integer pageNo, int pageSize) {

        // 提取数据列表
        List<AssetCollectApiResponse.AssetDataItem> dataItems = apiResponse.getData();

        // A null or empty data list yields a page holding a new empty list, so the base loop
        // consumes nothing from it.
        if (CollectionUtils.isEmpty(dataItems)) {
            return new PageResult<>(new ArrayList<>(), pageNo, pageSize);
        }

        // 判断是否还有更多数据
        boolean hasMore = dataItems.size() >= pageSize;
        // hasMore means size >= pageSize: with pageSize 100, 100 items keep paging and 37 stop; a
        // last page of exactly 100 costs at least one more request.
        PageResult<AssetCollectApiResponse.AssetDataItem> p  = new PageResult<>();
        p.setData(dataItems);
        p.setHasMore(hasMore);
        p.setCurrentPage(pageNo);
        // Records the count actually returned, not the requested page size.
        p.setCurrentPageSize(dataItems.size());
        return p;
    }



    @Override
    protected Map<String, Object> getExpressionContext() {
        // Replaces the base class's empty map, so url, headers and loop parameters can reference
        // variables supplied by the variable service.
        return variableService.buildContextMap();
    }
}
