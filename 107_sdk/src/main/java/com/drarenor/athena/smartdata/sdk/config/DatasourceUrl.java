/*
 * Keeps two URLs in static fields shared across the whole JVM. Both stay null until a setter runs,
 * and the fields are public, so they can also be assigned directly.
 */
package com.drarenor.athena.smartdata.sdk.config;

public class DatasourceUrl {
    public static String bmdUrl;
    public static String dcpUrl;

    public static String getBmdUrl() {
        return bmdUrl;
    }

    public static void setBmdUrl(String bmdUrl) {
        DatasourceUrl.bmdUrl = bmdUrl;
    }

    public static String getDcpUrl() {
        return dcpUrl;
    }

    public static void setDcpUrl(String dcpUrl) {
        DatasourceUrl.dcpUrl = dcpUrl;
    }
}
