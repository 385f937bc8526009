// A stand-in for the platform's DAP framework: signs a security context into a token string and reads it back.
package com.drarenor.gateway.service.permission.util;

import com.drarenor.gateway.service.permission.DWSecurityContext;
import com.drarenor.gateway.service.permission.DWSecurityToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DWSecurityTokenUtil {

    private static final int DEFAULT_EXPIRE_MINUTES = 30;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String generateSecurityToken(DWSecurityContext context) throws Exception {
        return generateSecurityToken(context, DEFAULT_EXPIRE_MINUTES);
    }

    /** expireMinutes: minutes the token stays valid. */
    public static String generateSecurityToken(DWSecurityContext context, int expireMinutes) throws Exception {
        if (!context.isTokenVerified()) {
            throw new IllegalStateException("security context is not verified");
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("appToken", context.getAppToken());
        payload.put("profile", context.getProfile());
        payload.put("exp", System.currentTimeMillis() + expireMinutes * 60_000L);
        String body = Base64.getUrlEncoder().withoutPadding().encodeToString(MAPPER.writeValueAsBytes(payload));
        return body + "." + sign(body);
    }

    @SuppressWarnings("unchecked")
    public static DWSecurityToken parseSecurityToken(String securityToken) throws Exception {
        int dot = securityToken.lastIndexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("malformed security token");
        }
        String body = securityToken.substring(0, dot);
        if (!MessageDigest.isEqual(sign(body).getBytes(StandardCharsets.UTF_8),
                securityToken.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
            throw new SecurityException("security token signature mismatch");
        }
        Map<String, Object> payload = MAPPER.readValue(Base64.getUrlDecoder().decode(body), Map.class);
        long exp = ((Number) payload.get("exp")).longValue();
        if (exp < System.currentTimeMillis()) {
            throw new SecurityException("security token expired");
        }
        DWSecurityContext context = new DWSecurityContext();
        context.setAppToken((String) payload.get("appToken"));
        context.setProfile((Map<String, Object>) payload.get("profile"));
        context.setTokenVerified();
        return new DWSecurityToken(context, exp);
    }

    private static String sign(String body) throws Exception {
        String secret = System.getProperty("dap.security-token.secret",
                System.getenv().getOrDefault("DAP_SECURITY_TOKEN_SECRET", "dap-security-token"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
    }
}
