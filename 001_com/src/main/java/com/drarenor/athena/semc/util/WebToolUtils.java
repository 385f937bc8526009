/*
 * Finds a request's client address, preferring proxy headers over the socket address.
 */
package com.drarenor.athena.semc.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class WebToolUtils {

    private WebToolUtils() {
    }

    /**
     * Client address, taken from the proxy headers when present.
     */
    public static String getRemortIP(HttpServletRequest request) {
        for (String header : new String[]{"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP"}) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                // The first header that is non-blank and not "unknown" wins, and only its first
                // comma-separated entry is kept, so "client, proxy" gives "client".
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
