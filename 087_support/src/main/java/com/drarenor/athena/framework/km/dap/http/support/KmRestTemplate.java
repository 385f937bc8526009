/*
 * Extends Spring's RestTemplate with a slot for a pooled Apache HttpClient connection manager,
 * which stays null until the setter runs.
 */
package com.drarenor.athena.framework.km.dap.http.support;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * RestTemplate that keeps a reference to its pooled connection manager.
 */
public class KmRestTemplate extends RestTemplate {

    /**
     * Nothing here ties this manager to the request factory; callers must keep the two consistent.
     */
    private PoolingHttpClientConnectionManager connectionManager;

    public KmRestTemplate() {
        super();
    }

    /**
     * Requests go through the given factory.
     */
    public KmRestTemplate(ClientHttpRequestFactory requestFactory) {
        super(requestFactory);
    }

    public PoolingHttpClientConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public void setConnectionManager(PoolingHttpClientConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }
}
