// A stand-in for the platform's DAP framework: the current request's token, profile (tenant, user) and headers, per thread.
package com.drarenor.app.service;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.util.LinkedCaseInsensitiveMap;

public class DWServiceContext {

    private static final ThreadLocal<DWServiceContext> CURRENT = ThreadLocal.withInitial(DWServiceContext::new);

    private String token;
    private Map<String, Object> profile = new HashMap<>();
    private final Map<String, Object> requestHeader = new LinkedCaseInsensitiveMap<>();
    private final Map<String, Object> responseHeader = new LinkedCaseInsensitiveMap<>();
    private String traceId;

    public static DWServiceContext getContext() {
        return CURRENT.get();
    }

    public static void setContext(DWServiceContext context) {
        CURRENT.set(context);
    }

    public static void clear() {
        CURRENT.remove();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }

    public void setProfile(Map<String, Object> profile) {
        this.profile = profile;
    }

    public Map<String, Object> getRequestHeader() {
        return requestHeader;
    }

    public Map<String, Object> getResponseHeader() {
        return responseHeader;
    }

    /** the traceId header of the request, or a new id kept for this context */
    public String getTraceId() {
        if (traceId == null) {
            Object header = requestHeader.get("traceId");
            traceId = header != null ? header.toString() : UUID.randomUUID().toString().replace("-", "");
        }
        return traceId;
    }
}
