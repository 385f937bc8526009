// Test of the IAM stand-in of stubs/platform: a token it issued is analysed to its user, any other is refused.
package com.drarenor.athena.stubs.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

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
class IamControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void issuedTokenIsAnalysedOtherIsRefused() {
        Map<?, ?> login = rest.postForObject("/api/iam/v2/identity/login/internal",
                Map.of("tenantId", "T01", "userId", "integration", "passwordHash", "h1", "identityType", "token"), Map.class);
        assertNotNull(login.get("token"));

        ResponseEntity<Map> user = analyze((String) login.get("token"));
        assertEquals(HttpStatus.OK, user.getStatusCode());
        assertEquals("integration", user.getBody().get("userId"));
        assertEquals("T01", user.getBody().get("tenantId"));
        assertEquals(login.get("tenantSid"), user.getBody().get("tenantSid"));

        ResponseEntity<Map> refused = analyze("not-issued");
        assertEquals(HttpStatus.UNAUTHORIZED, refused.getStatusCode());
        assertNotNull(refused.getBody().get("errorCode"));

        ResponseEntity<Map> wrongPassword = rest.postForEntity("/api/iam/v2/identity/login/internal",
                Map.of("tenantId", "T01", "userId", "integration", "passwordHash", "h2"), Map.class);
        assertEquals(HttpStatus.UNAUTHORIZED, wrongPassword.getStatusCode());
    }

    private ResponseEntity<Map> analyze(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-user", token);
        return rest.postForEntity("/api/iam/v2/identity/token/analyze", new HttpEntity<>(headers), Map.class);
    }
}
