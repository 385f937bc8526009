/*
 * Hands out one shared SLF4J logger named after LogUtils, so every caller logs under that single
 * name.
 */
package com.drarenor.athena.bpm.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模组日志
 */
public class LogUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtils.class);

    public static Logger getLogger() {
        return LOGGER;
    }
}
