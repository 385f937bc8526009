/*
 * Sends HTTP requests through one shared JDK HttpClient and wraps each call in a dapper trace
 * span. execute builds the span from the request's policy and uses the URL as the span id. It
 * passes the body as the traced argument and runs send inside the span. send builds either a GET
 * or a JSON POST, applies the per-request timeout, and turns error statuses into exceptions.
 */
package com.galritor.agile.framework.core.util.io.net.http;

import com.galritor.agile.framework.core.dapper.JaDapper;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import lombok.SneakyThrows;

public class JaHttpClient {

    private JaHttpClient() {
    }

    /**
     * The 5-second limit covers only connecting. The whole exchange is bounded separately by each
     * request's timeoutMs in send.
     */
    private static final HttpClient Client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    /**
     * Sends the request under the request's dapper policy and returns the response body.
     */
    @SneakyThrows
    public static String execute(JaHttpRequest request) {
        NodeSpan nodeSpan = NodeSpan.builder().nodeKind(NodeKind.Constant.Http).dapperAnnotation(request.getDapperPolicy()).id(request.getUrl()).build();
        return JaDapper.dapper(nodeSpan, new Object[]{request.getBody()}, () -> send(request));
    }

    private static String send(JaHttpRequest request) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.getUrl())).timeout(Duration.ofMillis(request.getTimeoutMs()));
        if (null != request.getHeaders()) {
            request.getHeaders().forEach(builder::header);
        }
        // Only a null body selects GET. Any non-null body is posted with a JSON content type.
        if (null == request.getBody()) {
            builder.GET();
        } else {
            builder.header("Content-Type", "application/json;charset=UTF-8");
            builder.POST(HttpRequest.BodyPublishers.ofString(request.getBody(), StandardCharsets.UTF_8));
        }
        HttpResponse<String> response = Client.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Statuses of 400 and above throw with the status, URL and body in the message. Callers
        // therefore only receive bodies of responses below 400.
        if (response.statusCode() >= 400) {
            throw new IllegalStateException("http " + response.statusCode() + " " + request.getUrl() + ":" + response.body());
        }
        return response.body();
    }
}
