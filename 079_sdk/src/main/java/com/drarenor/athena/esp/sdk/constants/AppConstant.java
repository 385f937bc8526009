/*
 * Process-wide mutable holders for the app token and app secret.
 */
package com.drarenor.athena.esp.sdk.constants;

public class AppConstant {

    public static String APP_TOKEN;

    public static String APP_SECRET;
}
