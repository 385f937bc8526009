// A stand-in for the platform's DAP framework: reads a key of a DW module's bundle: "<module>/<bundle>" when the module has it, else "<bundle>".
package com.drarenor.app.resource;

import com.drarenor.app.common.DWApplicationConfigUtils;

import java.util.MissingResourceException;

public class DWModuleResourceBundleUtils {

    /** the bundle of the module named by setting dap.module.name */
    public static String getString(String bundleName, String key, Object... args) {
        return getStringByModule(DWApplicationConfigUtils.getProperty("dap.module.name"), bundleName, key, args);
    }

    public static String getStringByModule(String moduleName, String bundleName, String key, Object... args) {
        if (moduleName != null) {
            try {
                return DWResourceBundleUtils.getString(moduleName + "/" + bundleName, key, args);
            } catch (MissingResourceException e) {
                // the module has no bundle of its own
            }
        }
        return DWResourceBundleUtils.getString(bundleName, key, args);
    }
}
