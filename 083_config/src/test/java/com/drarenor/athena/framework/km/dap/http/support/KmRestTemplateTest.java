/*
 * Builds a KmRestTemplate on an Apache HttpClient pooling connection manager, posts a sign-in to a
 * local service on port 9999, and checks both the token in the reply and that the pool got its
 * connection back.
 */
package com.drarenor.athena.framework.km.dap.http.support;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.Test;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/** Calls the IAM sign-in of the platform stand-in (stubs/platform on 9999). */
class KmRestTemplateTest {

    @Test
    void callsThroughThePoolItHolds() {
        PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();
        KmRestTemplate rest = new KmRestTemplate(new HttpComponentsClientHttpRequestFactory(
                HttpClients.custom().setConnectionManager(pool).build()));
        // The template holds the same pool that backs its request factory, so the stats read below
        // reflect the call just made.
        rest.setConnectionManager(pool);

        Map<?, ?> login = rest.postForObject("http://localhost:9999/api/iam/v2/identity/login",
                Map.of("tenantId", "kmTenant", "userId", "km", "passwordHash", "h1"), Map.class);

        assertThat(login.get("token")).isNotNull();
        // One available connection means the single request's connection was released to the pool
        // for reuse.
        assertThat(rest.getConnectionManager().getTotalStats().getAvailable()).isEqualTo(1);
    }
}
