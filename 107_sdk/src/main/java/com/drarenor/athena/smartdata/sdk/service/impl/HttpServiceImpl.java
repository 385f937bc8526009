/*
 * Sends JSON GET and POST calls through one shared RestTemplate that is backed by a pooled Apache
 * HttpClient. Calls that carry a request head first pass through processHeaders, which requires a
 * tenant id and adds the auth, locale and optional identity headers. The request is then sent with
 * exchange, and checkResponse turns a 401 status into an exception. Pool sizes and timeouts are
 * read from DataSourceUtil config keys when an instance is constructed, so those keys must resolve
 * by then.
 */
package com.drarenor.athena.smartdata.sdk.service.impl;

import com.drarenor.athena.smartdata.sdk.exception.CustomException;
import com.drarenor.athena.smartdata.sdk.model.AthenaBasicHttpRequestHead;
import com.drarenor.athena.smartdata.sdk.service.HttpService;
import com.drarenor.athena.smartdata.sdk.util.DataSourceUtil;

import java.util.Map;

import lombok.SneakyThrows;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Apart from the logger, the only state is the restTemplate field, which every do* method shares;
 * no other per-call state is kept between requests.
 */
public class HttpServiceImpl implements HttpService {

    private static final Logger logger = LoggerFactory.getLogger(HttpServiceImpl.class);

    @Autowired
    private RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient()));

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Upper bound on executionCount in the retry handler below.
     */
    private static final int MAX_RETRY = 5;

    /**
     * Each config value is parsed with Integer.valueOf, so a non-numeric value throws
     * NumberFormatException while the object is being built.
     */
    HttpClient httpClient() {
        //连接池管理 - 创建httpClient客户端连接管理器
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(Integer.valueOf(DataSourceUtil.getConfigPropertyValueByKey("httpClientMaxTotal"))); //客户端总并发数
        connectionManager.setDefaultMaxPerRoute(Integer.valueOf(DataSourceUtil.getConfigPropertyValueByKey("httpClientMaxPerRoute"))); //单个服务单节点最大并发数


        //客户端的请求配置
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(Integer.valueOf(DataSourceUtil.getConfigPropertyValueByKey("httpClientRequestTimeOutMilliSecond")))  //服务器返回数据(response)的时间
                .setConnectTimeout(Integer.valueOf(DataSourceUtil.getConfigPropertyValueByKey("httpClientConnectTimeOutMilliSecond")))  //连接上服务器(握手成功)的时间
                .setConnectionRequestTimeout(Integer.valueOf(DataSourceUtil.getConfigPropertyValueByKey("httpClientSocketTimeOutMilliSecond"))) //从连接池获取连接的等待超时时间
                .build();

        //创建httpClient客户端
        return HttpClientBuilder.create()
                .setDefaultRequestConfig(requestConfig)
                .setConnectionManager(connectionManager)
                .setRetryHandler((exception, executionCount, context) -> {
                    // 如果请求次数不超过5，并且如果出现NoHttpResponseException(没有服务器响应)异常，则重试
                    if (exception instanceof NoHttpResponseException && executionCount <= MAX_RETRY) {
                        // executionCount is 1 after the first failed attempt. With MAX_RETRY 5 a
                        // request that keeps getting no response is retried five times, six
                        // executions in all.
                        logger.warn("[HttpClient]No response from server on " + executionCount + " call");
                        return true;
                    }
                    // Any other IOException, such as a connect timeout or a refused connection, is
                    // not retried and reaches the caller through exchange.
                    return false;
                })
                .build();
    }

    /**
     * Replaces the template used by every do* method from this point on, including the pool
     * configuration.
     */
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * 处理header的固有参数
     */
    private HttpHeaders processHeaders(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead) {
        // A new HttpHeaders is built for each call. The user token is sent twice, under
        // digi-middleware-auth-user and under token. The content type is JSON even for GET
        // requests that have a null body.
        HttpHeaders httpHeaders = new HttpHeaders();
        // 固定参数 认证
        httpHeaders.set("digi-middleware-auth-app", athenaBasicHttpRequestHead.getAppToken());
        httpHeaders.set("digi-middleware-auth-user", athenaBasicHttpRequestHead.getUserToken());
        httpHeaders.set("token", athenaBasicHttpRequestHead.getUserToken());
        httpHeaders.set("client-agent", athenaBasicHttpRequestHead.getClientAgent());
        httpHeaders.set("locale", athenaBasicHttpRequestHead.getLocale());
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        httpHeaders.setContentType(type);
        // 固定参数 多租户所要参数 获取tenantId
        String tenantId = getTenantId(url, athenaBasicHttpRequestHead);
        // getTenantId throws on a null or empty id, so by this point the id is non-empty and
        // routerKey is always set; a missing tenant stops the request before any network call.
        if (StringUtils.hasLength(tenantId)) {
            httpHeaders.set("routerKey", tenantId);
        }
        // 记录操作者
        if (StringUtils.hasLength(athenaBasicHttpRequestHead.getUserId())) {
            // Optional values (userId, messageId, roles) are added only when non-empty, so null or
            // "" produces no header rather than an empty one.
            httpHeaders.set("userId", athenaBasicHttpRequestHead.getUserId());
        }
        if (StringUtils.hasLength(athenaBasicHttpRequestHead.getMessageId())) {
            httpHeaders.set("messageId", athenaBasicHttpRequestHead.getMessageId());
        }
        if (StringUtils.hasLength(athenaBasicHttpRequestHead.getRoles())) {
            httpHeaders.set("roles", athenaBasicHttpRequestHead.getRoles());
        }
        // getProxyToken maps "" to null, so both missing and empty tokens skip the
        // digi-proxy-token header.
        String proxyToken = getProxyToken(athenaBasicHttpRequestHead);
        if (StringUtils.hasLength(proxyToken)) {
            httpHeaders.set("digi-proxy-token", proxyToken);
        }
        return httpHeaders;
    }

    /**
     * 获取租户ID，为空时抛出异常
     */
    private String getTenantId(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead) {
        // Example: tenantId "" throws CustomException whose message ends with the url, which helps
        // trace which call lacked a tenant.
        String tenantId = athenaBasicHttpRequestHead.getTenantId();
        if (StringUtils.hasLength(tenantId)) {
            return tenantId;
        } else {
            throw new CustomException("API request header tenantId is empty! url：" + url);
        }
    }

    /**
     * 获取 Proxy Token，为空时返回 null
     */
    private String getProxyToken(AthenaBasicHttpRequestHead athenaBasicHttpRequestHead) {
        // Normalises an empty string to null so callers only need a single emptiness check.
        String proxyToken = athenaBasicHttpRequestHead.getProxyToken();
        if (StringUtils.hasLength(proxyToken)) {
            return proxyToken;
        } else {
            return null;
        }
    }

    @Override
    public <T> ResponseEntity<T> doGet(String url, Class<T> clazz) {
        // Sends no headers at all: no auth, no tenant check. The locale passed to checkResponse is
        // fixed to zh_CN.
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.GET, HttpEntity.EMPTY, clazz);
        checkResponse(url, result, "zh_CN");
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doGet(String url, ParameterizedTypeReference<T> responseType) {
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.GET, HttpEntity.EMPTY, responseType);
        checkResponse(url, result, "zh_CN");
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> params, Class<T> clazz) {
        // params are not appended as a query string; they fill {name} template variables in url.
        // For example, ".../item/{id}" with {id=7} becomes ".../item/7".
        HttpEntity<String> entity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));

        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.GET, entity, clazz, params);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> params, ParameterizedTypeReference<T> responseType) {
        HttpEntity<String> entity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));

        // Like the Class variant, but ParameterizedTypeReference keeps generic response types such
        // as List<Foo> for deserialization.
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.GET, entity, responseType, params);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, ParameterizedTypeReference<T> responseType) {
        HttpEntity<String> entity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        // No URI variables are supplied, so url must contain no {name} placeholders, or exchange
        // fails while expanding it.
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.GET, entity, responseType);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> params, Class<T> clazz) {
        // The body is null here; params only expand URI template variables, so this POST is sent
        // with headers but no payload.
        HttpEntity<String> entity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.POST, entity, clazz, params);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, String body, Class<T> clazz) {
        // body is sent as the raw string, so the caller must pass already-serialized JSON that
        // matches the fixed application/json content type.
        HttpEntity<String> entity = new HttpEntity<>(body, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.POST, entity, clazz);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, String body, ParameterizedTypeReference<T> responseType) {
        HttpEntity<String> entity = new HttpEntity<>(body, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.POST, entity, responseType);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Map<String, ?> params, ParameterizedTypeReference<T> responseType) {
        // Same as the Class-based params POST: no payload, and params only expand the URL
        // template.
        HttpEntity<String> entity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.POST, entity, responseType, params);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, ParameterizedTypeReference<T> responseType) {
        // POST with headers only and neither a body nor URI variables.
        HttpEntity<String> entity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.POST, entity, responseType);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @Override
    public <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead athenaBasicHttpRequestHead, Class<T> responseType) {
        HttpEntity<String> entity = new HttpEntity<>(null, processHeaders(url, athenaBasicHttpRequestHead));
        // Identical to the previous method except that a plain Class drives deserialization.
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.POST, entity, responseType);
        checkResponse(url, result, athenaBasicHttpRequestHead.getLocale());
        return result;
    }

    @SneakyThrows
    private void checkResponse(String url, ResponseEntity result, String locale) {
        // Under RestTemplate's default error handler a 4xx status already throws
        // HttpClientErrorException inside exchange, so this branch sees a 401 only when a
        // non-throwing error handler is configured.
        if (result.getStatusCode() == HttpStatus.UNAUTHORIZED) {
            if (!StringUtils.hasLength(locale)) {
                locale = "zh_CN";
            }
            throw new Exception("登录过期");
        }
    }

    @Override
    public <T> ResponseEntity<T> doPost(String url, ParameterizedTypeReference<T> responseType) {
        // Posts an empty entity with no auth or tenant headers, the POST counterpart of the
        // header-less doGet methods.
        ResponseEntity<T> result = restTemplate.exchange(url, HttpMethod.POST, HttpEntity.EMPTY, responseType);
        checkResponse(url, result, "zh_CN");
        return result;
    }

}
