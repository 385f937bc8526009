/*
 * Sends JSON HTTP requests through Spring RestTemplate and returns the response body as a string,
 * turning every failure into HttpActivityException with a status code and a response body. The two
 * token/routerKey overloads build the default headers and hand off to the HttpHeaders overload,
 * which does the actual exchange. That overload uses the shared injected RestTemplate, or builds a
 * new one for the call when a timeout is given, passing in the injected config, route planner and
 * retry handlers. Only a 200 response returns normally, and response headers are copied only when
 * the caller supplies a map.
 */
package com.drarenor.athena.sccommon.client;

import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;
import com.drarenor.athena.sccommon.config.RestTemplateConfigBean;
import com.drarenor.athena.sccommon.exception.HttpActivityException;
import com.drarenor.athena.sccommon.util.HttpUtil;
import com.drarenor.athena.sccommon.util.JsonUtil;
import com.drarenor.athena.sccommon.util.StringUtil;
import com.drarenor.loadbalance.exception.DWInstanceServiceNotFoundException;
import com.drarenor.loadbalance.exception.DWStateModeServiceNotFoundException;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.client.UnknownHttpStatusCodeException;

@Component
public class CustomHttpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomHttpClient.class);

    /**
     * Shared template used for every call that passes a null timeout; the other injected beans are
     * used only when a per-call template is built.
     */
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private RestTemplateConfigBean restTemplateConfigBean;

    /**
     * Optional bean, so this can be null; it is passed to HttpUtil.createRestTemplate unchanged.
     */
    @Autowired(required = false)
    @Qualifier("dwAttemptHttpLoadbalanceRoute")
    private HttpRoutePlanner httpRoutePlanner;

    /**
     * Retry handler and strategy reach the HTTP client only through templates built for calls with
     * a timeout.
     */
    @Autowired
    @Qualifier("dw-httpclient-request-retry-handler")
    HttpRequestRetryHandler dapRequestRetryHandler;

    @Autowired
    @Qualifier("dw-httpclient-response-retry-strategy")
    ServiceUnavailableRetryStrategy dapServiceUnavailableRetryStrategy;


    /**
     * 提供方便发起HTTP请求的重载方法
     */
    public String invoke(String url, HttpMethod method, String token, String routerKey, Map<String, Object> param, Integer timeoutSeconds) {
        // 默认头信息部分的设置
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        // A blank routerKey does not stop the request: it only logs a warning, and the routerKey
        // header is left out.
        if(StringUtil.isBlank(routerKey)) {
            LOGGER.warn("发送Http请求时，routerKey值为空，请注意查看！");
        }
        else {
            headers.set("routerKey", routerKey);
        }
        // The same token goes out under two header names.
        headers.set("token", token);
        headers.set("digi-middleware-auth-user", token);

        // Passes null for responseHeader, so callers of this overload never see the response
        // headers.
        return invoke(url, method, headers, param, timeoutSeconds, null);
    }

    /**
     * 提供方便发起HTTP请求的重载方法
     * @param responseHeader 返回的header
     */
    public String invoke(String url, HttpMethod method, String token, String routerKey, Map<String, Object> param,
                  Integer timeoutSeconds, Map<String, String> responseHeader) {
        // 默认头信息部分的设置
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);

        if(StringUtil.isBlank(routerKey)) {
            LOGGER.warn("发送Http请求时，routerKey值为空，请注意查看！");
        }
        else {
            headers.set("routerKey", routerKey);
        }
        headers.set("token", token);
        headers.set("digi-middleware-auth-user", token);

        return invoke(url, method, headers, param, timeoutSeconds, responseHeader);
    }
    /**
     * 提供方便发起HTTP请求的重载方法
     * @param responseHeader 返回的header
     */
    public String invoke(String url, HttpMethod httpMethod, HttpHeaders headers, Object param, Integer timeoutSeconds, Map<String, String> responseHeader ) {
        // 请求头信息准备
        HttpEntity<?> httpEntity = new HttpEntity<>(param, headers);
        // 只记录请求体，避免把token等认证头写入日志
        LOGGER.debug("[{}][method={}][url={}]HTTP请求入参: {}", headers.get("data-key"), httpMethod, url, JsonUtil.getJsonString(param));
        // HTTP方法部分的设置
        if(httpMethod == null) {
            // A null method is rejected before any network call, with a localized message built
            // from the URL.
            String errorMessage = DWApplicationMessageResourceBundleUtils.getString("sc.common.http.exception.method.empty", url);
            throw new HttpActivityException(errorMessage);
        }
        // 利用RestTemplate发送请求
        ResponseEntity<String> content;
        try {
            // A non-null timeout makes a new template for this call only, so the shared template's
            // settings are never changed.
            RestTemplate template = this.restTemplate;
            if(timeoutSeconds != null) {
                template = HttpUtil.createRestTemplate(timeoutSeconds, this.restTemplateConfigBean, this.httpRoutePlanner, this.dapRequestRetryHandler, this.dapServiceUnavailableRetryStrategy);
            }
            // With a Map param and a templated URL, the map serves both as the request body and as
            // URI variables. For example, ".../task/{id}" with {"id":"42"} becomes ".../task/42",
            // and the whole map is still sent as the body.
            if (url.contains("{") && param instanceof Map){
                content = template.exchange(url, httpMethod, httpEntity, String.class,(Map)param);
            }else {
                content = template.exchange(url, httpMethod, httpEntity, String.class);
            }
        }
        // 非预期的HTTP异常处理
        catch (HttpClientErrorException e) {
            // 是在遭遇非200号的异常响应返回后，抛出的请求异常，4xx的status code常规表示用户操作错误或权限认证问题的错误
            String responseBody = e.getResponseBodyAsString();
            String errorMessage = DWApplicationMessageResourceBundleUtils.getString("sc.common.http.error.unknown",
                    url, e.getStatusCode().toString(), responseBody);
            LOGGER.error(errorMessage, e);

            // Keeps the 4xx status and raw body so callers can branch on getHttpStatus and read
            // the server's error payload.
            throw new HttpActivityException(errorMessage, responseBody, e.getStatusCode().value());
        }
        catch (HttpServerErrorException e) {
            // 是在遭遇5xx的异常响应返回后，抛出的请求异常，有可能是服務端的內部错误
            String responseBody = e.getResponseBodyAsString();
            String errorMessage = DWApplicationMessageResourceBundleUtils.getString("sc.common.http.error.unknown",
                    url, e.getStatusCode().toString(), responseBody);
            LOGGER.error(errorMessage, e);

            throw new HttpActivityException(errorMessage, responseBody, e.getStatusCode().value());
        }
        catch (UnknownHttpStatusCodeException e) {
            String responseBody = e.getResponseBodyAsString();
            // This exception covers status codes that the HttpStatus enum does not define, so the
            // raw integer is used instead of getStatusCode.
            String errorMessage = DWApplicationMessageResourceBundleUtils.getString("sc.common.http.error.unknown",
                    url, String.valueOf(e.getRawStatusCode()), responseBody);
            LOGGER.error(errorMessage, e);

            throw new HttpActivityException(errorMessage, responseBody, e.getRawStatusCode());
        }
        catch (DWInstanceServiceNotFoundException | DWStateModeServiceNotFoundException e) {
            // Load-balancer lookup failures have no HTTP response, so a JSON body of
            // {"errorCode":…,"errorMessage":…} is built and reported as status 500. Unlike the
            // other branches, this one is not logged here.
            String exceptionMessage = e.getMessage();
            Map<String, Object> responseBodyMap = new HashMap<>();
            responseBodyMap.put("errorCode", e.getErrorCode());
            responseBodyMap.put("errorMessage", exceptionMessage);
            String responseBody = JsonUtil.getJsonString(responseBodyMap);

            String combinedMessage = DWApplicationMessageResourceBundleUtils.getString("sc.common.http.exception", url, exceptionMessage);

            throw new HttpActivityException(combinedMessage, responseBody, HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
        catch (Exception e) {
            // Any other failure, including one while building a per-call template, is reported as
            // status 500. The exception message and every stack frame are placed in both the
            // message and the response body.
            StringBuilder message = new StringBuilder();
            message.append("error message:" + e.getMessage() + "\n ");
            message.append("stack trace: ");
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                message.append(stackTraceElement.toString() + "\n ");
            }

            String errorMessage = DWApplicationMessageResourceBundleUtils.getString("sc.common.http.exception", url, message.toString());
            LOGGER.error(errorMessage, e);

            throw new HttpActivityException(errorMessage, message.toString(), HttpStatus.INTERNAL_SERVER_ERROR.value());
        }

        // The whole response entity, status and headers included, is logged at debug level.
        LOGGER.debug("[{}][url={}]HTTP请求响应: {}", headers.get("data-key"), url, content);
        // 处理响应内容
        if (HttpStatus.OK.equals(content.getStatusCode()) == false) {
            // Reached for a status other than exactly 200 that the template did not turn into an
            // exception, such as 201 or 204. These still count as failures.
            String responseBody = content.getBody();
            String errorMessage = DWApplicationMessageResourceBundleUtils.getString("sc.common.http.error.unknown",
                    url, String.valueOf(content.getStatusCodeValue()), responseBody);

            throw new HttpActivityException(errorMessage, responseBody, content.getStatusCode().value());
        }
        if (responseHeader != null){
            // Each header name maps to the toString of its value list, so two Set-Cookie values a
            // and b become "[a, b]". Existing keys in the caller's map are overwritten.
            content.getHeaders().forEach((k,v)->responseHeader.put(k.toString(),v.toString()));
        }
        // This can be null when a 200 response has no body.
        return content.getBody();
    }


}
