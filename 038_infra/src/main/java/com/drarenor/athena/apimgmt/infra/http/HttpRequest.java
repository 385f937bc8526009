package com.drarenor.athena.apimgmt.infra.http;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A request for ApiMgmtHttpClientWrapper: method, url, headers and body (a bean or map sent as JSON, or a ready entity).
 */
@Data
public class HttpRequest {

    private String method;
    private String url;
    private Map<String, String> headers = new LinkedHashMap<>();
    private Object body;

    public static HttpRequest of(String method, String url) {
        HttpRequest request = new HttpRequest();
        request.setMethod(method);
        request.setUrl(url);
        return request;
    }

    public static HttpRequest ofGet(String url) {
        return of("GET", url);
    }

    public static HttpRequest ofPost(String url) {
        return of("POST", url);
    }

    public HttpRequest setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * The text is sent as it is, not serialized again.
     */
    public HttpRequest setEntity(String text) {
        this.body = new StringEntity(text, ContentType.create("application/json", StandardCharsets.UTF_8));
        return this;
    }
}
