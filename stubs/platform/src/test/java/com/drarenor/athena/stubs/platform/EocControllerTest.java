// Test of the EOC stand-in of stubs/platform: the employees of a tenant are its signed-in users, read with a token IAM issued.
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
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class EocControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void employeesAreTheTenantsUsers() {
        String token = (String) rest.postForObject("/api/iam/v2/identity/login",
                Map.of("tenantId", "E1", "userId", "u1", "passwordHash", "h"), Map.class).get("token");
        rest.postForObject("/api/iam/v2/identity/login", Map.of("tenantId", "E1", "userId", "u2", "passwordHash", "h"), Map.class);
        rest.postForObject("/api/iam/v2/identity/login", Map.of("tenantId", "E2", "userId", "u3", "passwordHash", "h"), Map.class);

        ResponseEntity<Map> employees = employees(token);
        assertEquals(HttpStatus.OK, employees.getStatusCode());
        List<?> list = (List<?>) ((Map<?, ?>) employees.getBody().get("data")).get("list");
        assertEquals(List.of("u1", "u2"), list.stream().map(e -> ((Map<?, ?>) e).get("id")).collect(java.util.stream.Collectors.toList()));

        assertEquals(HttpStatus.UNAUTHORIZED, employees("not-issued").getStatusCode());
    }

    private ResponseEntity<Map> employees(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-user", token);
        return rest.exchange("/api/eoc/v2/emp?pageNum=1&pageSize=9999", HttpMethod.GET, new HttpEntity<>(headers), Map.class);
    }
}
