// Test of the GMC stand-in of stubs/platform: goods are created only with a token IAM issued, then read back by code and id.
package com.drarenor.athena.stubs.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
class GmcControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void goodsNeedAnIssuedToken() {
        assertEquals(HttpStatus.UNAUTHORIZED, post("/api/cloudgoods/auto/deploy", "not-issued", Map.of("code", "app1", "name", "App")).getStatusCode());
        assertNull(rest.getForObject("/api/gmc/v2/goods/mappings?code=app1", Map.class).get("data"));

        String token = (String) rest.postForObject("/api/iam/v2/identity/login",
                Map.of("tenantId", "G1", "userId", "u1", "passwordHash", "h"), Map.class).get("token");
        assertEquals(HttpStatus.OK, post("/api/cloudgoods/auto/deploy", token, Map.of("code", "app1", "name", "App")).getStatusCode());
        Map<?, ?> goods = (Map<?, ?>) rest.getForObject("/api/gmc/v2/goods/mappings?code=app1", Map.class).get("data");
        assertEquals("App", goods.get("name"));

        Map<String, Object> resource = Map.of("language", "zh-CN", "data", List.of(Map.of("fieldName", "modules", "content", "{}")));
        post("/api/cloudgoods/modules", token, Map.of("code", "app1", "modules", Map.of("modules", List.of()), "multiLanguageResource", List.of(resource)));
        Map<?, ?> languages = (Map<?, ?>) rest.getForObject("/api/gmc/v2/multi/language/" + goods.get("id"), Map.class).get("data");
        assertEquals("zh-CN", ((Map<?, ?>) ((List<?>) languages.get("multiLanguageDataVOS")).get(0)).get("language"));
    }

    private ResponseEntity<Map> post(String path, String token, Map<String, Object> body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-user", token);
        return rest.postForEntity(path, new HttpEntity<>(body, headers), Map.class);
    }
}
