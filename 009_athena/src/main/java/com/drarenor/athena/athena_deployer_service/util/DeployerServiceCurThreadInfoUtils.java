/*
 * Holds one router key string per thread. A caller sets it, later code on the same thread reads
 * it, and removeRouterKey clears it.
 */
package com.drarenor.athena.athena_deployer_service.util;

public class DeployerServiceCurThreadInfoUtils {

    private static final ThreadLocal<String> ROUTER_KEY = new ThreadLocal<>();

    public static void setRouterKey(String token) {
        ROUTER_KEY.set(token);
    }
    public static void removeRouterKey() {
        ROUTER_KEY.remove();
    }
    public static String getRouterKey() {
        return ROUTER_KEY.get();
    }
}
