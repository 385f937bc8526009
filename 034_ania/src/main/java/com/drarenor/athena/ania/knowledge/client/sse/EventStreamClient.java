/*
 * Builds and starts POST SSE requests on one shared OkHttp client. The two outer overloads lead
 * into the header-based overload, which adds the Accept, token, API key and language headers and
 * hands the listener to an OkHttp event source. Opening is asynchronous: executeSSE returns once
 * the source is created, and the listener receives the events and any failure.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens SSE streams (POST with a JSON body) to the AI services; the events go to the listener.
 * The request carries the user token, the language, the API key when there is one, and a routerKey
 * header computed from the token by the "routerKey" function when one is given.
 */
public final class EventStreamClient {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Every stream shares this client: up to 50 idle connections kept for 5 minutes, 30 seconds to
     * connect and a 5 minute read timeout. OkHttp counts the read timeout between reads, so a
     * stream may run longer while events keep arriving.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(50, 5, TimeUnit.MINUTES))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.MINUTES)
            .build();

    private EventStreamClient() {
    }

    public static void executeSSE(String url, String apiKey, String token, EventSourceListener listener, JSONObject param,
                                  String language) {
        // An empty function map means no routerKey header is added.
        executeSSE(url, apiKey, token, listener, param, language, Collections.emptyMap());
    }

    @SuppressWarnings("unchecked")
    public static void executeSSE(String url, String apiKey, String token, EventSourceListener listener, JSONObject param,
                                  String language, Map<String, Function> functions) {
        Headers.Builder headers = new Headers.Builder();
        // The map's raw Function is used as a string-to-string function; the unchecked warning for
        // this is suppressed on the method.
        Function<String, String> routerKey = functions == null ? null : functions.get("routerKey");
        // The header is added only when the function exists, the token is not blank and the
        // computed key is not blank.
        if (routerKey != null && StringUtils.isNotBlank(token)) {
            String key = routerKey.apply(token);
            if (StringUtils.isNotBlank(key)) {
                headers.add("routerKey", key);
            }
        }
        executeSSE(url, apiKey, token, language, headers.build(), param, listener);
    }

    public static void executeSSE(String url, String apiKey, String token, String language, Headers extraHeaders,
                                  JSONObject param, EventSourceListener listener) {
        Request.Builder request = new Request.Builder().url(url)
                .headers(extraHeaders)
                .header("Accept", "text/event-stream")
                .post(RequestBody.create(param.toJSONString(), JSON_TYPE));
        if (StringUtils.isNotBlank(token)) {
            request.header("token", token);
        }
        if (StringUtils.isNotBlank(apiKey)) {
            request.header("digi-kai-api-key", apiKey);
        }
        if (StringUtils.isNotBlank(language)) {
            // Underscores become hyphens, so zh_TW is sent as zh-TW.
            request.header("Accept-Language", language.replace("_", "-"));
        }
        EventSources.createFactory(CLIENT).newEventSource(request.build(), listener);
    }
}
