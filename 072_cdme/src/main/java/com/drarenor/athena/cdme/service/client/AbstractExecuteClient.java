/*
 * Base for HTTP clients that send requests through the injected CustomHttpClient. The main path
 * builds headers from the current DWServiceContext: router key, optional locale, token and trace
 * id. It adds auth headers when a subclass enables isNeedAuthInfo, then lets an optional consumer
 * add or replace headers. Any failure from the HTTP call is logged and rethrown as
 * ResponseStatusException, with the error code chosen by the subclass's getErrorCodeByHttpStatus.
 * postWithoutRouterkey takes a separate path that skips the router key, locale and auth headers.
 */
package com.drarenor.athena.cdme.service.client;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.exception.ResponseStatusException;
import com.drarenor.athena.cdme.core.util.StringUtil;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.UnknownHttpStatusCodeException;

/**
 * @description 执行器client的抽象类
 **/
public abstract class AbstractExecuteClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractExecuteClient.class);

    /**
     * Injected by Spring; every request path in this class sends through it.
     */
    @Autowired
    private CustomHttpClient httpClient;

    /**
     * post方式请求（单参数）
     *
     * @param url          请求url路径
     * @param serviceParam 请求url参数
     * @param token        jwt令牌
     * @param cls          响应体内容类型
     * @param <T>          类型
     * @return 请求响应数据
     */
    protected <T> T post(String url, Object serviceParam, String token, Class<T> cls) {
        // Sends a POST with no header consumer and no URL placeholder values.
        return this.execute(url, serviceParam, token, cls, HttpMethod.POST);
    }

    /**
     * post方式请求（单参数）
     *
     * @param url          请求url路径
     * @param serviceParam 请求url参数
     * @param token        jwt令牌
     * @param cls          响应体内容类型
     * @param <T>          类型
     * @param headerAdder  headers的参数补充器
     * @return 请求响应数据
     */
    protected <T> T post(String url, Object serviceParam, String token, Class<T> cls, Consumer<HttpHeaders> headerAdder) {
        // Overload resolution picks the execute variant with a Consumer parameter, since Consumer
        // is more specific than Object, so headerAdder shapes the headers instead of becoming a
        // placeholder value.
        return this.execute(url, serviceParam, token, cls, HttpMethod.POST, headerAdder);
    }

    /**
     * 执行http请求
     *
     * @param url          请求url路径
     * @param serviceParam 请求url参数
     * @param cls          响应体内容类型
     * @param httpMethod   http请求方式
     * @param uriVariables url占位符值
     * @param <T>          类型
     * @return 请求响应数据
     */
    protected <T> T execute(String url, Object serviceParam, String token, Class<T> cls, HttpMethod httpMethod, Object... uriVariables) {
        // Passes null as headerAdder, so only the context-built and optional auth headers are
        // sent.
        return this.execute(url, serviceParam, token, cls, httpMethod, null, uriVariables);
    }

    /**
     * 执行http请求
     *
     * @param url          请求url路径
     * @param serviceParam 请求url参数
     * @param cls          响应体内容类型
     * @param httpMethod   http请求方式
     * @param headerAdder  headers的参数补充器
     * @param uriVariables url占位符值
     * @param <T>          类型
     * @return 请求响应数据
     */
    protected <T> T execute(String url, Object serviceParam, String token, Class<T> cls, HttpMethod httpMethod, Consumer<HttpHeaders> headerAdder, Object... uriVariables) {
        // Runs outside the try block, so a missing routerKey surfaces as initHeader's
        // BusinessException instead of being wrapped as ResponseStatusException.
        HttpHeaders headers = this.initHeader(token);
        if (this.isNeedAuthInfo()) {
            // initHeader is overridable and an override may return null; an empty header set is
            // created before auth values are written.
            if (headers == null) {
                headers = new HttpHeaders();
            }
            this.setAuthInfo(headers);
        }
        // Runs after setAuthInfo, and HttpHeaders.set replaces existing values, so the consumer
        // can override any header set earlier.
        if (headerAdder != null) {
            if (headers == null) {
                headers = new HttpHeaders();
            }
            headerAdder.accept(headers);
        }
        try {
            return httpClient.execute(url, serviceParam, headers, cls, httpMethod, uriVariables);
        } catch (HttpClientErrorException e) {
            LOGGER.error("{}请求[{}]出现客户端4XX异常！报文体内容: {}", httpMethod, url, e.getResponseBodyAsString(), e);
            // 4XX and 5XX responses pass their real status; for example, a 404 arrives as
            // HttpStatus.NOT_FOUND.
            throw new ResponseStatusException(this.getErrorCodeByHttpStatus(url, e.getStatusCode()), e);
        } catch (HttpServerErrorException e) {
            LOGGER.error("{}请求[{}]出现服务端5XX异常！报文体内容: {}", httpMethod, url, e.getResponseBodyAsString(), e);
            throw new ResponseStatusException(this.getErrorCodeByHttpStatus(url, e.getStatusCode()), e);
        } catch (UnknownHttpStatusCodeException e) {
            LOGGER.error("{}请求[{}]出现未知状态码异常！报文体内容: {}", httpMethod, url, e.getResponseBodyAsString(), e);
            // A status code with no HttpStatus constant, like any non-HTTP failure below, gives
            // null here, so implementations must accept a null status.
            throw new ResponseStatusException(this.getErrorCodeByHttpStatus(url, null), e);
        } catch (Exception e) {
            LOGGER.error("{}请求[{}]出现异常！报文体内容: {}", httpMethod, url, e);
            throw new ResponseStatusException(this.getErrorCodeByHttpStatus(url, null), e);
        }
    }

    /**
     * 调用请求执行数据
     *
     * @param url          请求url路径
     * @param serviceParam 请求url参数
     * @param token        jwt令牌
     * @param cls          响应体内容类型
     * @param headerAdder  headers的参数补充器
     * @param <T>          类型
     * @return 请求响应数据
     */
    protected <T> T postWithoutRouterkey(String url, Object serviceParam, String token, Class<T> cls, Consumer<HttpHeaders> headerAdder) {
        // Starts from an empty header set holding only the token and the context trace id, with no
        // routerKey check, locale or auth headers.
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        headers.set("traceId", DWServiceContext.getContext().getTraceId());
        // Called unconditionally and outside the try block, so headerAdder must be non-null and
        // anything it throws is not wrapped.
        headerAdder.accept(headers);
        try {
            return httpClient.execute(url, serviceParam, headers, cls, HttpMethod.POST);
        } catch (HttpClientErrorException e) {
            LOGGER.error("{}请求[{}]出现客户端4XX异常！报文体内容: {}", HttpMethod.POST, url, e.getResponseBodyAsString(), e);
            throw new ResponseStatusException(this.getErrorCodeByHttpStatus(url, e.getStatusCode()), e);
        } catch (HttpServerErrorException e) {
            LOGGER.error("{}请求[{}]出现服务端5XX异常！报文体内容: {}", HttpMethod.POST, url, e.getResponseBodyAsString(), e);
            throw new ResponseStatusException(this.getErrorCodeByHttpStatus(url, e.getStatusCode()), e);
        } catch (UnknownHttpStatusCodeException e) {
            LOGGER.error("{}请求[{}]出现未知状态码异常！报文体内容: {}", HttpMethod.POST, url, e.getResponseBodyAsString(), e);
            throw new ResponseStatusException(this.getErrorCodeByHttpStatus(url, null), e);
        } catch (Exception e) {
            LOGGER.error("{}请求[{}]出现异常！报文体内容: {}", HttpMethod.POST, url, e);
            throw new ResponseStatusException(this.getErrorCodeByHttpStatus(url, null), e);
        }
    }

    /**
     * Reads values from the incoming request's headers in DWServiceContext. When StringUtil
     * reports routerKey empty, it throws BusinessException with ROUTE_KEY_EMPTY; otherwise it
     * returns a new header set.
     */
    protected HttpHeaders initHeader(String token) {
        String routerKey = (String) DWServiceContext.getContext().getRequestHeader().get("routerKey");
        if (StringUtil.isEmpty(routerKey)) {
            throw new BusinessException(ErrorCodeEnum.ROUTE_KEY_EMPTY);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.set("routerKey", routerKey);
        String locale = (String) DWServiceContext.getContext().getRequestHeader().get("locale");
        // Copied only when non-blank, so a blank incoming locale leaves the header out.
        if (StringUtil.isNotBlank(locale)) {
            headers.set("locale", locale);
        }
        headers.set("token", token);
        headers.set("traceId", DWServiceContext.getContext().getTraceId());

        return headers;
    }

    /**
     * 获取状态码
     *
     * @param url        url
     * @param httpStatus status
     */
    protected abstract ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus);

    /**
     * 是否需要在请求头中附带鉴权信息
     */
    protected boolean isNeedAuthInfo() {
        // Defaults to no auth headers; a subclass returns true to make execute call setAuthInfo.
        return false;
    }

    private void setAuthInfo(HttpHeaders headers) {
        // Uses the merged IAM app token when ConfigConstant.MULTIPLEAPPENV is true; otherwise it
        // uses the plain IAM app token.
        headers.set("digi-middleware-auth-app", ConfigConstant.MULTIPLEAPPENV ? ConfigConstant.MERGED_IAM_APP_TOKEN : ConfigConstant.IAM_APP_TOKEN);
        // Takes the token from DWServiceContext, not the token argument of the request method, so
        // the two can differ.
        headers.set("digi-middleware-auth-user", DWServiceContext.getContext().getToken());
    }
}
