/*
 * Reads the tenant and user identifiers from the claims map IamVerifyServiceUtil returns for a
 * token, looking the token up again on every call.
 */
package com.drarenor.athena.apimgmt.util;

import com.drarenor.athena.apimgmt.service.util.IamVerifyServiceUtil;

import java.util.Map;

@Deprecated
class TokenUtil {
    public static String getTenantId(String token) throws Exception {
        Map<String, String> userInfo = IamVerifyServiceUtil.getUserInfo(token);
        // Gives null when the map has no such key.
        return userInfo.get("tenantId");
    }

    public static String getUserId(String token) throws Exception {
        Map<String, String> userInfo = IamVerifyServiceUtil.getUserInfo(token);
        return userInfo.get("userId");
    }
}
