// Test of the km-deployer-service stand-in of stubs/platform: a deploy is recorded as an event whose log and status are read
// back, a deploy id already done answers the repeat code, a tenant's data is revoked only once it was published.
package com.drarenor.athena.stubs.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KmDeployerControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void deployIsRecordedAndReadBack() {
        String token = (String) rest.postForObject("/api/iam/v2/identity/login/internal",
                Map.of("tenantId", "T08", "userId", "integration", "passwordHash", "h"), Map.class).get("token");
        Map<String, Object> deploy = Map.of("deployTenantId", "T08", "appId", "A1", "deployId", "d1");

        assertEquals(HttpStatus.UNAUTHORIZED, rest.postForEntity("/km-deployer-service/deploy/deployApp", entity("x", deploy), Map.class).getStatusCode());
        Map<?, ?> done = post("/km-deployer-service/deploy/deployApp", token, deploy);
        assertEquals(0, done.get("code"));
        assertEquals(1, post("/km-deployer-service/deploy/deployApp", token, deploy).get("code"));
        Map<?, ?> logs = post("/km-deployer-service/deploy/deployLogs", token, Map.of("eventId", done.get("eventId")));
        assertEquals(2, ((Map<?, ?>) logs.get("ext")).get("status"));

        Map<String, Object> data = Map.of("tenantId", "T08", "dataId", "D1", "fileId", "F1");
        assertEquals(-1, post("/km-deployer-service/deploy/revokeApp", token, data).get("code"));
        assertEquals(0, post("/km-deployer-service/publish/deployTenant", token, data).get("code"));
        assertEquals(0, post("/km-deployer-service/deploy/revokeApp", token, data).get("code"));
    }

    private Map<?, ?> post(String path, String token, Map<String, Object> body) {
        return rest.postForObject(path, entity(token, body), Map.class);
    }

    private static HttpEntity<Map<String, Object>> entity(String token, Map<String, Object> body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        return new HttpEntity<>(body, headers);
    }
}
