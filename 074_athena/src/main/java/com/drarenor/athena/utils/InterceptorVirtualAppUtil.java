/*
 * Decides from the VIRTUAL_APP request attribute whether a request belongs to a given virtual app.
 */
package com.drarenor.athena.utils;

import com.drarenor.athena.enums.VirtualApp;

import jakarta.servlet.http.HttpServletRequest;

public class InterceptorVirtualAppUtil {

    /**
     * MultiContextPathForwardFilter 转发时会在请求上标记 VIRTUAL_APP；
     * 没有标记说明应用单独部署，请求都属于本应用
     */
    public static boolean judgeVirtualApp(HttpServletRequest request, VirtualApp virtualApp) {
        Object app = request.getAttribute("VIRTUAL_APP");
        // Identity comparison is enough here, because each enum constant is a single instance.
        return app == null || app == virtualApp;
    }
}
