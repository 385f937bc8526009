/*
 * Lazily builds one shared OkHttpClient with no proxy, a pool keeping up to 10 idle connections
 * for 5 minutes, 600-second timeouts and a dispatcher allowing 200 concurrent requests.
 * getInstance uses double-checked locking on the volatile field, so every caller receives the same
 * client.
 */
package com.drarenor.athena.athenadeployer.http.okhttp;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class OkHttpUtil {
    private static volatile OkHttpClient okHttpClient;
    public static ConnectionPool connectionPool = new ConnectionPool(10, 5, TimeUnit.MINUTES);

    public static OkHttpClient getInstance() {
        if (okHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (okHttpClient == null) {
                    OkHttpClient okHttpClientTemp = new OkHttpClient.Builder()
                            .proxy(Proxy.NO_PROXY)
                            .connectionPool(connectionPool)
                            .connectTimeout(600, TimeUnit.SECONDS)
                            .writeTimeout(600, TimeUnit.SECONDS)
                            .readTimeout(600, TimeUnit.SECONDS)
                            .build();
                    // The dispatcher limits are set on the local client before it is assigned to
                    // the volatile field, so a thread passing the unlocked null check never sees a
                    // client with default limits.
                    okHttpClientTemp.dispatcher().setMaxRequestsPerHost(200);
                    okHttpClientTemp.dispatcher().setMaxRequests(200);
                    okHttpClient = okHttpClientTemp;
                }
            }
        }
        return okHttpClient;
    }
}
