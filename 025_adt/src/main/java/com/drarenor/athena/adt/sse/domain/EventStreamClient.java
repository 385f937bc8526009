/*
 * Holds a single static OkHttp connection pool with up to 50 idle connections, each kept alive for
 * five minutes.
 */
package com.drarenor.athena.adt.sse.domain;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

/**
 * SSE 流式请求共用的连接池
 */
public class EventStreamClient {

    public static final ConnectionPool connectionPool = new ConnectionPool(50, 5, TimeUnit.MINUTES);

    private EventStreamClient() {
    }
}
