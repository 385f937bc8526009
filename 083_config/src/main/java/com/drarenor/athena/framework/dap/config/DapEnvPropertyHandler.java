/*
 * Points the shared JaLog at an slf4j logger named "l" and writes fixed entries into the shared
 * JaProperty map, turning off logback use, async logging and springfox documentation while turning
 * on center priority.
 */
package com.drarenor.athena.framework.dap.config;

import com.galritor.agile.framework.core.config.JaEnvPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaLog;

import org.slf4j.LoggerFactory;

public class DapEnvPropertyHandler implements JaEnvPropertyHandler {
    @Override
    public void addAndCover() {
        // The name and the logger are set together so both refer to "l".
        JaLog.LoggerName = "l";
        JaLog.log = LoggerFactory.getLogger("l");

        JaProperty.getPropertyMap().put("ja.log.use.logback", false);
        JaProperty.getPropertyMap().put("ja.config.priorityCenter",true);
        JaProperty.getPropertyMap().put("ja.log.flag.async", false);

        JaProperty.getPropertyMap().put("springfox.documentation.enabled",false);



    }

    @Override
    public int order() {
        return -10;
    }
}
