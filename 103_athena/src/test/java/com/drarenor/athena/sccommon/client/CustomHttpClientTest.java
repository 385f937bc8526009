/*
 * Checks CustomHttpClient.invoke against a login endpoint on localhost: a correct password hash
 * returns a body carrying a token, and a wrong one surfaces as HttpActivityException holding the
 * HTTP status. The test needs that endpoint listening and a tenant sc-t1 with user sc-user whose
 * hash is h1.
 */
package com.drarenor.athena.sccommon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.sccommon.ScTestApplication;
import com.drarenor.athena.sccommon.exception.HttpActivityException;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;

@SpringBootTest(classes = ScTestApplication.class)
class CustomHttpClientTest {

    private static final String LOGIN = "http://localhost:9999/api/iam/v2/identity/login";

    @Autowired
    private CustomHttpClient httpClient;

    @Test
    void invokePostsJsonAndTurnsAnErrorStatusIntoHttpActivityException() {
        String body = httpClient.invoke(LOGIN, HttpMethod.POST, null, "sc-t1",
                Map.of("tenantId", "sc-t1", "userId", "sc-user", "passwordHash", "h1"), 10);
        assertNotNull(JSONObject.parseObject(body).getString("token"));

        // The same call with passwordHash wrong must throw rather than return a body, and the
        // exception keeps the status code, 401 here.
        HttpActivityException refused = assertThrows(HttpActivityException.class, () -> httpClient.invoke(LOGIN, HttpMethod.POST, null, "sc-t1",
                Map.of("tenantId", "sc-t1", "userId", "sc-user", "passwordHash", "wrong"), 10));
        assertEquals(401, refused.getHttpStatus());
    }
}
