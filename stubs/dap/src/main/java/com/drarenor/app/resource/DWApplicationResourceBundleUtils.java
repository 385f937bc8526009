// A stand-in for the platform's DAP framework: reads a key of one of the program's resource bundles.
package com.drarenor.app.resource;

public class DWApplicationResourceBundleUtils {

    public static String getString(String baseName, String key) {
        return DWResourceBundleUtils.getString(baseName, key);
    }
}
