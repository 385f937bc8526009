/*
 * Holds the aam service's demo-reset request path as a shared string constant.
 */
package com.drarenor.athena.atmc.http.constant;

public class AamApiConstant {
    public static final String MISC_DEMO_RESET =
            "/api/aam/v1/misc/demo/reset";
}
