/*
 * Checks TenantService.getProfile against an IAM login endpoint on localhost port 9999. With a
 * fresh tenant id, the profile's tenantSid must equal what that endpoint answers for the
 * integration user. After the endpoint is first called for the tenant with a different password
 * hash, getProfile answers an empty map.
 */
package com.drarenor.athena.schedulemanager.service.srp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.schedulemanager.ScheduleTestApplication;
import com.drarenor.athena.schedulemanager.service.srp.impl.TenantService;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(classes = ScheduleTestApplication.class)
class TenantServiceTest {

    private static final String LOGIN = "http://localhost:9999/api/iam/v2/identity/login/internal";

    @Autowired
    private TenantService tenantService;

    @Test
    void getProfileSignsTheIntegrationUserInAndAnswersTheTenantSid() {
        // A random tenant id keeps each run apart from sign-ins made by earlier runs.
        String tenantId = "sm-" + UUID.randomUUID();

        Map<String, Object> profile = tenantService.getProfile(tenantId);

        // The test repeats the integration login itself after getProfile and reads the expected
        // tenantSid from that reply.
        JSONObject identity = JSONObject.parseObject(new RestTemplate().postForObject(LOGIN,
                Map.of("tenantId", tenantId, "userId", "integration", "passwordHash", "schedule-integration-hash"), String.class));
        assertEquals(identity.getLong("tenantSid"), profile.get("tenantSid"));
    }

    @Test
    void getProfileIsEmptyWhenIamRefusesTheSignIn() {
        String tenantId = "sm-" + UUID.randomUUID();
        new RestTemplate().postForObject(LOGIN, Map.of("tenantId", tenantId, "userId", "integration", "passwordHash", "another-hash"), String.class);

        assertTrue(tenantService.getProfile(tenantId).isEmpty());
    }
}
