/*
 * Keeps the appdata update and clear request paths as constants; unlike most services here, these
 * paths carry no version segment.
 */
package com.drarenor.athena.atmc.http.constant;

public class AdscApiConstant {

    private AdscApiConstant(){}

    public static final String APPDATA_DATA_UPDATE =
            "/api/appdata/data/update";
    public static final String APPDATA_DATA_CLEAR =
            "/api/appdata/data/clear";
}
