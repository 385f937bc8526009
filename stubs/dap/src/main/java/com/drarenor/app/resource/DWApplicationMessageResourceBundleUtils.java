// A stand-in for the platform's DAP framework: reads a message of the program's "message" bundle, filling {0}, {1}... from the arguments.
package com.drarenor.app.resource;

public class DWApplicationMessageResourceBundleUtils {

    public static String getString(String key, Object... args) {
        return DWResourceBundleUtils.getString("message", key, args);
    }
}
