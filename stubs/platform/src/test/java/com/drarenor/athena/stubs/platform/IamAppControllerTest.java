// Test of the IAM app authorisation stand-in of stubs/platform: grants are recorded per tenant and app and removed with them,
// a token the IAM stand-in did not issue is refused.
package com.drarenor.athena.stubs.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class IamAppControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void grantsAreRecordedAndRemovedOtherTokenRefused() {
        String token = (String) rest.postForObject("/api/iam/v2/identity/login/internal",
                Map.of("tenantId", "T09", "userId", "integration", "passwordHash", "h"), Map.class).get("token");
        Map<String, Object> grant = Map.of("tenantId", "T09", "appId", "A1", "users", List.of(Map.of("id", "u1"), Map.of("id", "u2")),
                "targets", List.of(Map.of("moduleId", "m1", "actionId", "a1")));

        assertEquals(HttpStatus.UNAUTHORIZED, post("/api/iam/v2/policy/batch/add", "not-issued", grant).getStatusCode());
        assertEquals(2, post("/api/iam/v2/policy/batch/add", token, grant).getBody().get("data"));
        assertEquals(2, post("/api/iam/v2/permission/batch/delete", token, Map.of("tenantId", "T09", "sysId", "A1")).getBody().get("data"));
        assertEquals(0, post("/api/iam/v2/permission/batch/delete", token, Map.of("tenantId", "T09", "sysId", "A1")).getBody().get("data"));
    }

    private ResponseEntity<Map> post(String path, String token, Map<String, Object> body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-user", token);
        return rest.postForEntity(path, new HttpEntity<>(body, headers), Map.class);
    }
}
