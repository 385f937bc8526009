package com.drarenor.athena.kmservice.utils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;

public class KmHttpUtil {

    /** adds the caller's token, security token and locale to a request to another platform service */
    public static void requiredHeaders(HttpHeaders headers) {
        String token = ServiceUtils.getToken();
        // Empty tokens are left out rather than sent blank.
        if (StringUtils.isNotEmpty(token)) {
            headers.set("token", token);
        }
        String securityToken = ServiceUtils.getSecurityToken();
        if (StringUtils.isNotEmpty(securityToken)) {
            headers.set("security-token", securityToken);
        }
        // Always set, since ServiceUtils falls back to zh_CN.
        headers.set("locale", ServiceUtils.getCurrentLocale());
    }
}
