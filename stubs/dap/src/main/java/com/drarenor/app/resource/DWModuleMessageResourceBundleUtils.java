// A stand-in for the platform's DAP framework: reads a message of the DW module's "message" bundle.
package com.drarenor.app.resource;

public class DWModuleMessageResourceBundleUtils {

    public static String getString(String key, Object... args) {
        return DWModuleResourceBundleUtils.getString("message", key, args);
    }
}
