/*
 * Lazily creates one process-wide OkHttpClient using double-checked locking. The volatile field
 * lets readers skip the lock once it is set, and the client is fully built into a local variable
 * before it is published. The client shares EventStreamClient's connection pool, bypasses any
 * proxy, uses 60-second connect, write and read timeouts, and pings every 5 seconds.
 */
package com.drarenor.athena.adt.app.config;

import com.drarenor.athena.adt.sse.domain.EventStreamClient;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtil {

    private volatile static OkHttpClient okHttpClient;

    public static OkHttpClient getInstance() {
        if (okHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (okHttpClient == null) {
                    OkHttpClient okHttpClientTemp = new OkHttpClient.Builder()
                        .proxy(Proxy.NO_PROXY)
                        .connectionPool(EventStreamClient.connectionPool)
                        .connectTimeout(60L, TimeUnit.SECONDS)
                        .writeTimeout(60L, TimeUnit.SECONDS)
                        .readTimeout(60L, TimeUnit.SECONDS)
                        .pingInterval(5, TimeUnit.SECONDS)
                        .build();
                    okHttpClient = okHttpClientTemp;
                }
            }
        }
        return okHttpClient;
    }
}
