package com.drarenor.athena.atdm.importstatistics;

import com.drarenor.athena.atdm.importstatistics.configuration.DMCConfig;
import com.drarenor.athena.atdm.importstatistics.entity.DMCTokenBean;
import com.drarenor.athena.atdm.importstatistics.service.impl.DmcServiceImpl;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Checks that DmcServiceImpl.refreshToken leaves the shared token bean untouched when sign-in
 * fails. The service is built without Spring, so its private collaborators are injected by
 * reflection.
 */
class DmcTokenRefreshTest {

    /** A sign-in that DMC refuses (no user name set) keeps the token held so far. */
    @Test
    void refusedSignInKeepsToken() {
        DMCTokenBean tokenBean = new DMCTokenBean();
        tokenBean.setToken("old");
        DmcServiceImpl service = new DmcServiceImpl();
        // A default DMCConfig carries no credentials set by the test.
        ReflectionTestUtils.setField(service, "dmcConfig", new DMCConfig());
        ReflectionTestUtils.setField(service, "dmcTokenBean", tokenBean);
        ReflectionTestUtils.setField(service, "restTemplate", new RestTemplate());
        // Points the service at a local URL so the test never reaches a real DMC server.
        ReflectionTestUtils.setField(service, "dmcUrl", "http://localhost:9999");
        ReflectionTestUtils.setField(service, "appToken", "atdm");

        service.refreshToken();

        // The assertion reads the same bean instance injected above, so any overwrite by
        // refreshToken would show here.
        assertEquals("old", tokenBean.getToken());
    }
}
