/*
 * Adapts the module's HttpRequest and RequestOption types onto the injected DWHttpClient, which
 * works with Apache HttpClient request objects. Plain calls and multipart uploads each first build
 * an HttpUriRequest: plain calls send the caller's entity or a JSON body, and uploads send a
 * multipart form. Both then go through one shared exchange step. That step sets up a fresh
 * per-call context and either wraps the raw response in the module's HttpResponse or lets the
 * client convert the body to the requested type. Client failures and I/O errors both surface as
 * DapHttpFailedException.
 */
package com.drarenor.athena.apimgmt.infra.dap.http;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.stream.StreamUtil;

import com.drarenor.athena.apimgmt.common.util.JsonUtil;
import com.drarenor.athena.apimgmt.infra.http.ApiMgmtHttpClientWrapper;
import com.drarenor.athena.apimgmt.infra.http.HttpRequest;
import com.drarenor.athena.apimgmt.infra.http.HttpResponse;
import com.drarenor.athena.apimgmt.infra.http.MultipartFile;
import com.drarenor.athena.apimgmt.infra.http.RequestOption;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.exception.DWHttpFailedException;

import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.springframework.stereotype.Component;

@Component
public class DapApiMgmtHttpClientWrapper implements ApiMgmtHttpClientWrapper {

    /**
     * Injected through the constructor and used for every call; the wrapper keeps no other state.
     */
    private final DWHttpClient dwHttpClient;

    public DapApiMgmtHttpClientWrapper(DWHttpClient dwHttpClient) {
        this.dwHttpClient = dwHttpClient;
    }

    @Override
    public <T> T execute(HttpRequest request, Class<T> responseType) {
        // Passes null options, so no socket timeout is set and the request stays eligible for
        // retries.
        return execute(request, responseType, null);
    }

    @Override
    public <T> T execute(HttpRequest request, Class<T> responseType, RequestOption options) {
        HttpUriRequest realRequest = buildRequest(request, options);
        return exchange(responseType, options, realRequest);
    }

    private <T> T exchange(Class<T> responseType, RequestOption options, HttpUriRequest realRequest) {
        DWRequestOption dwOption = new DWRequestOption(false);
        // A new context per call keeps the attribute below scoped to this one request only.
        BasicHttpContext httpContext = new BasicHttpContext();
        // mark the request so the retry handler skips retries
        if (options != null && !options.isRetryEnabled()) {
            httpContext.setAttribute("Time-Task", "Time-Task");
        }

        try {
            // A null responseType, or HttpResponse or any subtype of it, takes the raw path: the
            // client hands back the Apache response unconverted and it is wrapped here. Any other
            // type is converted to responseType by the client itself.
            if (responseType == null || HttpResponse.class.isAssignableFrom(responseType)) {
                org.apache.http.HttpResponse resp = dwHttpClient.execute(realRequest, null, dwOption, httpContext);
                return (T) transformResponse(resp);
            }
            return dwHttpClient.execute(realRequest, responseType, null, dwOption, httpContext);
        } catch (DWHttpFailedException e) {
            // The client's own failure is wrapped unchanged; plain I/O errors get the generic
            // message in the next branch.
            throw new DapHttpFailedException(e);
        } catch (IOException e) {
            throw new DapHttpFailedException("http请求异常！", e);
        }
    }

    @Override
    public <T> T uploadFile(HttpRequest request, MultipartFile file, Class<T> responseType) {
        return uploadFile(request, file, responseType, null);
    }

    @Override
    public <T> T uploadFile(HttpRequest request, MultipartFile file, Class<T> responseType, RequestOption options) {
        HttpUriRequest realRequest = buildMultipartRequest(request, file, options);
        return exchange(responseType, options, realRequest);
    }

    protected HttpUriRequest buildRequest(HttpRequest request, RequestOption options) {
        // setOptions only ever sets the socket timeout, so connect and connection-request timeouts
        // keep the RequestConfig defaults.
        RequestConfig.Builder config = setOptions(options);

        Object body = request.getBody();
        RequestBuilder builder = RequestBuilder.create(request.getMethod()).setConfig(config.build())
                .setUri(request.getUrl());
        // An HttpEntity body is sent untouched. Any other non-null body is serialized to JSON. A
        // null body leaves the request with no entity.
        if (body instanceof HttpEntity) {
            builder.setEntity((HttpEntity) body);
        } else if (body != null) {
            StringEntity strEntity = new StringEntity(JsonUtil.serialize(body), ContentType.APPLICATION_JSON);
            strEntity.setContentEncoding("UTF-8");
            strEntity.setContentType("application/json");
            builder.setEntity(strEntity);
        }
        // A null header map counts as empty; addHeader appends rather than replaces, so repeated
        // names are all sent.
        MapUtil.emptyIfNull(request.getHeaders()).forEach(builder::addHeader);
        return builder.build();
    }

    protected HttpUriRequest buildMultipartRequest(HttpRequest request, MultipartFile file, RequestOption options) {
        RequestConfig.Builder config = setOptions(options);

        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        // Every body entry becomes its own text part holding that value's JSON serialization.
        getBodyMap(request).forEach((k, v) -> entityBuilder.addTextBody(k, JsonUtil.serialize(v), ContentType.APPLICATION_JSON));
        // The file part follows the text parts; its input stream is only read when the entity is
        // written out during execution.
        entityBuilder.addBinaryBody(file.getName(), file.getInputStream(), ContentType.create(file.getContentType()), file.getFileName());

        RequestBuilder builder = RequestBuilder.create(request.getMethod()).setConfig(config.build())
                .setEntity(entityBuilder.build())
                .setUri(request.getUrl());
        MapUtil.emptyIfNull(request.getHeaders()).forEach(builder::addHeader);
        return builder.build();
    }

    protected RequestConfig.Builder setOptions(RequestOption options) {
        RequestConfig.Builder config = RequestConfig.custom();
        // RequestConfig takes this value in milliseconds; with null options or a null timeout the
        // default is kept.
        if (options != null && options.getTimeout() != null) {
            config.setSocketTimeout(options.getTimeout());
        }
        return config;
    }

    protected HttpResponse transformResponse(org.apache.http.HttpResponse resp) throws IOException {
        // Repeated response header names are merged by joining their values with commas, e.g. two
        // headers valued "a" and "b" become "a,b".
        return HttpResponse.builder()
                .statusCode(resp.getStatusLine().getStatusCode())
                .header((Map)StreamUtil.of(resp.getAllHeaders())
                        .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue, (v1, v2) -> v1 + "," + v2)))
                .is(resp.getEntity() == null ? null : resp.getEntity().getContent())
                .bodyConverter(() -> {
                    try {
                        // Runs only when the converter is invoked. With no charset on the entity,
                        // EntityUtils falls back to ISO-8859-1 for text content.
                        return EntityUtils.toString(resp.getEntity());
                    } catch (IOException e) {
                        throw new DapHttpFailedException("解析响应体失败！", e);
                    }
                })
                .build();
    }
}
