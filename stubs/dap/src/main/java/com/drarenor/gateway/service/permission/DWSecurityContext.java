// A stand-in for the platform's DAP framework: the security context of the current thread (app token, profile, verified flag).
package com.drarenor.gateway.service.permission;

import java.util.Map;

public class DWSecurityContext {

    private static final ThreadLocal<DWSecurityContext> CURRENT = ThreadLocal.withInitial(DWSecurityContext::new);

    private String appToken;
    private Map<String, Object> profile;
    private boolean tokenVerified;

    public static DWSecurityContext getSecurityContext() {
        return CURRENT.get();
    }

    public static void clear() {
        CURRENT.remove();
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }

    public void setProfile(Map<String, Object> profile) {
        this.profile = profile;
    }

    public boolean isTokenVerified() {
        return tokenVerified;
    }

    public void setTokenVerified() {
        this.tokenVerified = true;
    }
}
