package com.drarenor.athena.agiledataecho;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Jobs through the program's own wiring, against the backends of stubs/backends.sh. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AgiledataechoJobsTest {

    @Autowired
    private TestRestTemplate http;

    private static HttpHeaders signIn(String userId) {
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", "echo-t1");
        body.put("userId", userId);
        body.put("passwordHash", "echo-test");
        Map<?, ?> res = new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login", body, Map.class);
        HttpHeaders headers = new HttpHeaders();
        headers.set("digi-middleware-auth-user", (String) res.get("token"));
        return headers;
    }

    private Object post(String path, Object body, HttpHeaders headers) {
        return http.postForObject(path, new HttpEntity<>(body, headers), Map.class).get("response");
    }

    /** J1: a submitted choice is read back; deleting one item keeps the others, deleting with no items forgets the choice. */
    @Test
    void remembersSceneChoices() {
        HttpHeaders user = signIn("echo-u1-" + System.nanoTime());
        Map<String, Object> choice = new HashMap<>();
        choice.put("sceneCode", "s1");
        choice.put("actionId", "a1");
        choice.put("type", "object");
        choice.put("selectInfo", Arrays.asList("x", "y"));
        String base = "/api/ai/agile/user/userDefine/";
        assertEquals(true, post(base + "submitUserSelectInfo", choice, user));
        assertEquals(Arrays.asList("x", "y"), post(base + "getUserSelectInfo", choice, user));
        choice.put("selectInfo", Collections.singletonList("x"));
        assertEquals(true, post(base + "deleteUserSelectInfo", choice, user));
        assertEquals(Collections.singletonList("y"), post(base + "getUserSelectInfo", choice, user));
        choice.put("selectInfo", null);
        assertEquals(true, post(base + "deleteUserSelectInfo", choice, user));
        assertEquals(Collections.emptyList(), post(base + "getUserSelectInfo", choice, user));
        assertEquals(false, post(base + "deleteUserSelectInfo", choice, user));
    }

    /** J2: a user has no habits until the first save; the next save changes the same record. */
    @Test
    void savesUserHabits() {
        HttpHeaders user = signIn("echo-u2-" + System.nanoTime());
        String get = "/api/ai/agile/echo/habit/user/get";
        assertNull(http.exchange(get, HttpMethod.GET, new HttpEntity<>(user), Map.class).getBody().get("response"));
        assertEquals(true, post("/api/ai/agile/echo/habit/user/save", Collections.singletonMap("probe", true), user));
        Map<?, ?> habit = (Map<?, ?>) http.exchange(get, HttpMethod.GET, new HttpEntity<>(user), Map.class).getBody().get("response");
        assertEquals(true, habit.get("probe"));
        assertEquals(true, post("/api/ai/agile/echo/habit/user/save", Collections.singletonMap("probe", false), user));
        Map<?, ?> changed = (Map<?, ?>) http.exchange(get, HttpMethod.GET, new HttpEntity<>(user), Map.class).getBody().get("response");
        assertEquals(false, changed.get("probe"));
        assertEquals(habit.get("id"), changed.get("id"));
        HttpHeaders forged = new HttpHeaders();
        forged.set("digi-middleware-auth-user", "not-issued");
        assertEquals(HttpStatus.UNAUTHORIZED, http.exchange(get, HttpMethod.GET, new HttpEntity<>(forged), Map.class).getStatusCode());
    }
}
