/*
 * Chooses the HTTP client for each SDK call from static state: a volatile mode flag, two injected
 * clients, and two legacy clients built lazily on one shared connection pool. Non-legacy mode
 * needs the setters called first, because getHttpClient returns whatever is stored, null included.
 */
package com.drarenor.athena.esp.sdk.init;

import com.drarenor.athena.esp.sdk.constants.ParamConstant;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The HTTP clients of the SDK. In legacy mode (no DAP retry configuration) the SDK keeps one pool of its own and
 * retries only idempotent requests; otherwise it uses the clients set by ESPHttpClientWithDAPRetryConfiguration.
 */
public class EspHttpClientConfig {

    /**
     * Starts as true, so the injected clients are ignored until setLegacyMode(false) is called.
     */
    private static volatile boolean legacyMode = true;

    private static volatile CloseableHttpClient defaultHttpClient;

    private static volatile CloseableHttpClient loadbalanceHttpClient;

    private static CloseableHttpClient legacyHttpClient;

    private static CloseableHttpClient legacyRetryHttpClient;

    public static void setLegacyMode(boolean legacyMode) {
        EspHttpClientConfig.legacyMode = legacyMode;
    }

    public static void setDefaultHttpClient(CloseableHttpClient defaultHttpClient) {
        EspHttpClientConfig.defaultHttpClient = defaultHttpClient;
    }

    public static void setLoadbalanceHttpClient(CloseableHttpClient loadbalanceHttpClient) {
        EspHttpClientConfig.loadbalanceHttpClient = loadbalanceHttpClient;
    }

    /**
     * Invocations go through the load-balance client, lookups through the default client.
     */
    public static CloseableHttpClient getHttpClient(boolean invocation, boolean idempotency) {
        // In non-legacy mode the idempotency flag plays no part in the choice.
        if (!legacyMode) {
            return invocation ? loadbalanceHttpClient : defaultHttpClient;
        }
        // In legacy mode the invocation flag plays no part; only idempotency picks the client.
        initLegacyHttpClients();
        return idempotency ? legacyRetryHttpClient : legacyHttpClient;
    }

    /**
     * The method is synchronized and checks legacyHttpClient, which is assigned last, so both
     * clients are built exactly once.
     */
    private static synchronized void initLegacyHttpClients() {
        if (legacyHttpClient != null) {
            return;
        }
        // One pool of at most MAX_TOTAL connections, 200 by default, with DEFAULT_MAX_PERROUTE,
        // 100 by default, per route.
        PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
        connManager.setMaxTotal(ParamConstant.MAX_TOTAL);
        connManager.setDefaultMaxPerRoute(ParamConstant.DEFAULT_MAX_PERROUTE);
        // Retries up to three times, including requests already sent, so only idempotent calls get
        // this client.
        legacyRetryHttpClient = builder(connManager).setRetryHandler(new DefaultHttpRequestRetryHandler(3, true)).build();
        legacyHttpClient = builder(connManager).disableAutomaticRetries().build();
    }

    private static HttpClientBuilder builder(PoolingHttpClientConnectionManager connManager) {
        // Marking the pool as shared means closing either client leaves the pool open for the
        // other.
        HttpClientBuilder httpClientBuilder = HttpClients.custom().setConnectionManager(connManager).setConnectionManagerShared(true);
        // One timeout value, in milliseconds, covers the connect, socket read and pool lease
        // timeouts; null keeps the HttpClient defaults.
        if (ParamConstant.CONNECT_TIME_OUT != null) {
            httpClientBuilder.setDefaultRequestConfig(RequestConfig.custom().setSocketTimeout(ParamConstant.CONNECT_TIME_OUT)
                    .setConnectTimeout(ParamConstant.CONNECT_TIME_OUT).setConnectionRequestTimeout(ParamConstant.CONNECT_TIME_OUT).build());
        }
        return httpClientBuilder;
    }
}
