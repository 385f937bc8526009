/*
 * Reads the user id, tenant sid and tenant id from the profile map of the current service context;
 * each getter returns null when its key is absent or anything in its try block throws.
 */
package com.drarenor.athena.dtdapp.util;

import com.drarenor.app.service.DWServiceContext;

import java.util.Map;

public class LoginUserUtils {
    public static String getLoginUserId() {
        String userId = null;
        try {
            Map<String, Object> profile = DWServiceContext.getContext().getProfile();
            if (profile.containsKey("userId")) {
                // A key mapped to null comes back as the text "null", not as a null reference.
                userId = String.valueOf(profile.get("userId"));
            }
        } catch (Exception e) {
            userId = null;
        }
        return userId;
    }

    public static Long getTenantSid() {
        Long tenantSid = null;
        try {
            Map<String, Object> profile = DWServiceContext.getContext().getProfile();
            if (profile.containsKey("tenantSid")) {
                // A value that does not parse as a long, such as "abc" or a null entry read as
                // "null", throws and ends as null.
                tenantSid = Long.parseLong(String.valueOf(profile.get("tenantSid")));
            }
        } catch (Exception e) {
            tenantSid = null;

        }
        return tenantSid;
    }

    public static String getTenantId() {
        String tenantId = null;
        try {
            Map<String, Object> profile = DWServiceContext.getContext().getProfile();
            if (profile.containsKey("tenantId")) {
                tenantId = String.valueOf(profile.get("tenantId"));
            }
        } catch (Exception e) {
            tenantId = null;
        }
        return tenantId;
    }

}
