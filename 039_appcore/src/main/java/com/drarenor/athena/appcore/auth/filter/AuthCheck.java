/*
 * Decides per request whether token validation runs, reading the "check-auth" header and requiring
 * validation when it is empty.
 */
package com.drarenor.athena.appcore.auth.filter;

import com.galritor.agile.framework.core.util.JaStringUtil;

import javax.servlet.http.HttpServletRequest;

public class AuthCheck {

    /**
     * true代表需要验证token
     */
    public static boolean isCheckAuth(HttpServletRequest request) {
        String checkAuth = request.getHeader("check-auth");
        if (JaStringUtil.isSafeEmpty(checkAuth)) {
            return true;
        }
        // Only "true" in any letter case keeps validation on; any other non-empty value, such as
        // "yes" or "1", turns it off.
        return Boolean.parseBoolean(checkAuth);
    }

}
