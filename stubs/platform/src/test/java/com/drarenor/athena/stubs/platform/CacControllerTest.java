// Test of the CAC stand-in of stubs/platform: a tenant holds goods only once a purchase is recorded, and only until it expires.
package com.drarenor.athena.stubs.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CacControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void goodsAreHeldOnlyWhilePurchased() {
        assertEquals(0, ((Map<?, ?>) rest.getForObject("/api/cac/v4/authorizations/goods/G1/tenants", Map.class).get("data")).get("total"));
        assertEquals(List.of(), rest.getForObject("/api/cac/v4/authorizations/tenants/T1/apps", Map.class).get("data"));

        rest.postForObject("/api/cac/v4/authorizations/tenants/T1/goods/G1", Map.of("expiredTime", "2999-01-01 00:00:00"), Map.class);
        rest.postForObject("/api/cac/v4/authorizations/tenants/T2/goods/G1", Map.of("expiredTime", "2000-01-01 00:00:00"), Map.class);

        Map<?, ?> tenants = (Map<?, ?>) rest.getForObject("/api/cac/v4/authorizations/goods/G1/tenants", Map.class).get("data");
        assertEquals(1, tenants.get("total"));
        assertEquals("T1", ((Map<?, ?>) ((List<?>) tenants.get("list")).get(0)).get("tenantId"));
        assertEquals("G1", ((Map<?, ?>) ((List<?>) rest.getForObject("/api/cac/v4/authorizations/tenants/T1/apps", Map.class).get("data")).get(0)).get("code"));
        assertEquals(List.of(), rest.getForObject("/api/cac/v4/authorizations/tenants/T2/apps", Map.class).get("data"));
    }
}
