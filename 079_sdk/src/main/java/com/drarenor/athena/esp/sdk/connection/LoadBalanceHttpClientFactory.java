/*
 * Supplies an Apache HttpClient builder whose routes go through the proxies chosen by the JVM's
 * default ProxySelector; callers add the rest of the configuration and build it.
 */
package com.drarenor.athena.esp.sdk.connection;

import java.net.ProxySelector;

import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

public class LoadBalanceHttpClientFactory {

    /**
     * A client builder whose routes follow the JVM's proxy selector.
     */
    public static HttpClientBuilder getLoadblanceClientBuildWithRoutePlan() {
        return HttpClients.custom().setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
    }
}
