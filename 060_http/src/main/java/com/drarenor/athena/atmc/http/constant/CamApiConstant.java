/*
 * Holds the cam app-mappings path, whose %s is a String.format-style slot for the code, and the
 * appId key string.
 */
package com.drarenor.athena.atmc.http.constant;

public class CamApiConstant {

    public static final String APP_MAPPINGS_CAM =
            "/api/cam/v1/app/mappings?code=%s";

    public static final String APP_MAPPINGS_APPID = "appId";
}
