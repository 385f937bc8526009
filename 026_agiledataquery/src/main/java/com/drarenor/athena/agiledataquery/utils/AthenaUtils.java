/*
 * Static accessors over the request context: tenant and user ids come from the context's profile
 * map through one helper that yields null when the profile or the key is missing, while token and
 * locale come from the context itself.
 */
package com.drarenor.athena.agiledataquery.utils;

import com.drarenor.athena.agiledataquery.context.DWServiceContext;

import java.util.Map;

/**
 * Tenant, user, token and locale of the current request, read from {@link DWServiceContext}.
 */
public class AthenaUtils {

    public static String getTenantId() {
        // Unlike getTenantIdSilent, an absent tenant id here ends the request with
        // IllegalStateException.
        String tenantId = getTenantIdSilent();
        if (tenantId == null) {
            throw new IllegalStateException("tenantId is missing in the request");
        }
        return tenantId;
    }

    public static String getTenantIdSilent() {
        return profileValue("tenantId");
    }

    public static String getUserId() {
        return profileValue("userId");
    }

    public static String getHeaderToken() {
        return DWServiceContext.getContext().getToken();
    }

    public static String getCurrentLocale() {
        Object locale = DWServiceContext.getContext().getRequestHeader().get("locale");
        // A request without a locale header is treated as zh_CN.
        return locale == null ? "zh_CN" : locale.toString();
    }

    private static String profileValue(String key) {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        Object value = profile == null ? null : profile.get(key);
        // Non-string profile values are turned into text, so a numeric userId 42 comes back as
        // "42".
        return value == null ? null : value.toString();
    }
}
