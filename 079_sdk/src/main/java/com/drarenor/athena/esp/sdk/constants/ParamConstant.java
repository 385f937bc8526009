/*
 * Pool limits and an optional timeout that EspHttpClientConfig applies to its legacy clients.
 */
package com.drarenor.athena.esp.sdk.constants;

public class ParamConstant {

    public static int MAX_TOTAL = 200;

    public static int DEFAULT_MAX_PERROUTE = 100;

    public static Integer CONNECT_TIME_OUT;
}
