/*
 * RestTemplate subclass that can carry a pooled Apache HTTP connection manager alongside it. The
 * manager is only stored and returned here; this class never passes it to the request factory.
 */
package com.drarenor.athena.kmservice.support;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class KmRestTemplate extends RestTemplate {

    /**
     * Null unless setConnectionManager is called, because neither constructor sets it.
     */
    private PoolingHttpClientConnectionManager connectionManager;

    public KmRestTemplate() {
        super();
    }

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
