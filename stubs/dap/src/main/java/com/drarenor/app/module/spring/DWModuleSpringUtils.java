// A stand-in for the platform's DAP framework: the Spring context of a DW module; the modules of this host share the program's context.
package com.drarenor.app.module.spring;

import org.springframework.context.ApplicationContext;

public class DWModuleSpringUtils {

    public static ApplicationContext getModuleSpringContext(String moduleName) {
        return SpringContextUtils.getContext();
    }
}
