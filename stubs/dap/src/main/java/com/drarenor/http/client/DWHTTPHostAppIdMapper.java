// A stand-in for the platform's DAP framework: maps a target host to the app id its retry settings are kept under.
package com.drarenor.http.client;

public interface DWHTTPHostAppIdMapper {

    String getAppId(String host);
}
