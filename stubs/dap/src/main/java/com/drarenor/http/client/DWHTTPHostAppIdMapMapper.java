// A stand-in for the platform's DAP framework: a host-to-app-id mapping held in a map.
package com.drarenor.http.client;

import java.util.Map;

public class DWHTTPHostAppIdMapMapper implements DWHTTPHostAppIdMapper {

    private final Map<String, String> hostAppIds;

    public DWHTTPHostAppIdMapMapper(Map<String, String> hostAppIds) {
        this.hostAppIds = hostAppIds;
    }

    @Override
    public String getAppId(String host) {
        return hostAppIds.get(host);
    }
}
