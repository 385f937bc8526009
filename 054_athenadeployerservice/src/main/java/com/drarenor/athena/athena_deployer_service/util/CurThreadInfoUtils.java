/*
 * Keeps a router key per thread in a ThreadLocal; pooled threads keep the value until
 * removeRouterKey is called.
 */
package com.drarenor.athena.athena_deployer_service.util;

public class CurThreadInfoUtils {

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
