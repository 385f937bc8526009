/*
 * One shared OkHttpClient serves every call. executeAsaSSE builds a JSON POST with token, tenantId
 * and an event-stream Accept header, and opens it as an event source that pushes events to the
 * listener. It then blocks the calling thread on the listener's latch.
 */
package com.drarenor.athena.athenadeployer.http.sse;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.sse.EventSources;

/**
 * 以 POST 发起 SSE 请求，并等待监听器收到结束或失败
 */
public class SSEClient {

    /**
     * A read timeout of 0 disables read limits so a long-lived stream is not cut off; only
     * connecting is limited, to 30 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .build();

    public static void executeAsaSSE(String url, String token, SSEListener listener, String body, String tenantId) throws InterruptedException {
        Request request = new Request.Builder()
                .url(url)
                .header("token", token)
                .header("tenantId", tenantId)
                .header("Accept", "text/event-stream")
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")))
                .build();
        EventSources.createFactory(CLIENT).newEventSource(request, listener);
        // Returns only after the listener's latch reaches zero. If that never happens the thread
        // waits with no limit, and an interrupt surfaces as InterruptedException.
        listener.getCountDownLatch().await();
    }
}
