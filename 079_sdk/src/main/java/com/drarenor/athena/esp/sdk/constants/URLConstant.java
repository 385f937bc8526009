/*
 * Mutable base URLs of the services the SDK calls; EspSdkInitialize sets them, and they stay null
 * until then.
 */
package com.drarenor.athena.esp.sdk.constants;

public class URLConstant {

    public static String ESP_REST_BASE_URL;

    public static String ESPDP_BASE_URL;

    public static String MDC_BASE_URL;

    public static String TM_BASE_URL;

    public static String EOC_BASE_URL;
}
