package com.drarenor.athena.iam.sdk.manager;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.common.sdk.manager.util.DwSpringHttpUtil;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;

/**
 * IAM calls with the app token ({@code iam.uri}, {@code athena.auth.appToken}).
 */
public class IamManager {

    private static final String LOGIN_INTERNAL = "/api/iam/v2/identity/login/internal";

    private IamManager() {
    }

    /**
     * Signs in the tenant's integration account ({@code integrationInternalPasswordHash}) and
     * returns it with its token.
     */
    public static AuthoredUser queryApiVirtualToken(String tenantId) {
        // The tenant's fixed integration user signs in by password hash and asks for a token
        // identity.
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", tenantId);
        body.put("userId", "integration");
        body.put("passwordHash", JaProperty.get("integrationInternalPasswordHash"));
        body.put("identityType", "token");
        // The configuration is read on every call. An empty response body gives null.
        return DwSpringHttpUtil.post(JaProperty.get("iam.uri") + LOGIN_INTERNAL, body, new ParameterizedTypeReference<AuthoredUser>() {
        }, headers -> headers.set("digi-middleware-auth-app", JaProperty.get("athena.auth.appToken")));
    }
}
