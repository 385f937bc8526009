/*
 * Static front to one SLF4J logger, named "ja" by default; every helper goes through the public
 * log field.
 */
package com.galritor.agile.framework.core.dapper.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Framework logger; both fields may be replaced by the host platform.
 */
public class JaLog {

    private JaLog() {
    }

    public static String LoggerName = "ja";

    /**
     * Set once at class load; changing LoggerName later does not swap this logger, only
     * reassigning log does.
     */
    public static Logger log = LoggerFactory.getLogger(LoggerName);

    public static Logger get() {
        return log;
    }

    public static void info(String format, Object... args) {
        log.info(format, args);
    }

    public static void warn(String format, Object... args) {
        log.warn(format, args);
    }

    public static void error(String format, Object... args) {
        log.error(format, args);
    }
}
