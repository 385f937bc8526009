/*
 * Sends POST requests through the SDK's shared HTTP clients. The request hook runs on every
 * request before it is sent. Lookups always ask for the client with both flags false, while
 * service invocations pass true and their own idempotency flag.
 */
package com.drarenor.athena.esp.sdk.util;

import com.drarenor.athena.esp.sdk.init.EspHttpClientConfig;
import com.galritor.agile.biz.drarenor.esp.EspSdkHook;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class HttpInvokeUtil {

    /**
     * A lookup call (MDC, KnowledgeMap, EOC).
     */
    public static HttpResponse executeHttp(HttpPost httpPost) throws IOException {
        // Lookups are never treated as idempotent invocations, whatever the request.
        return execute(httpPost, false, false);
    }

    /**
     * An invocation of the target service; an idempotent one may be retried.
     */
    public static HttpResponse executeHttp(HttpPost httpPost, boolean idempotency) throws IOException {
        return execute(httpPost, true, idempotency);
    }

    private static HttpResponse execute(HttpPost httpPost, boolean invocation, boolean idempotency) throws IOException {
        // The hook runs before execute so that any headers it adds go out with this request.
        EspSdkHook.RequestHook.apply(httpPost);
        return EspHttpClientConfig.getHttpClient(invocation, idempotency).execute(httpPost);
    }
}
