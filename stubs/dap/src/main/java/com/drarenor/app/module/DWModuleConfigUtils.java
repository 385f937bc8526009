// A stand-in for the platform's DAP framework: reads a DW module's setting: "<module>.<key>", else "<key>", of the program's Spring settings.
package com.drarenor.app.module;

import com.drarenor.app.common.DWApplicationConfigUtils;

public class DWModuleConfigUtils {

    public static String getProperty(String moduleName, String key) {
        return DWApplicationConfigUtils.getProperty(moduleName + "." + key, DWApplicationConfigUtils.getProperty(key));
    }
}
