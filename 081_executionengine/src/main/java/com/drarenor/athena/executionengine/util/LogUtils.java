/*
 * Builds one insertion-ordered JSON object per event and logs it after the agile_log: prefix,
 * choosing the level from the code.
 */
package com.drarenor.athena.executionengine.util;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the structured execution log lines: scene, result code, content, description and the
 * guidance for the user.
 */
public class LogUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtils.class);

    public static final String SUCCESS = "0";

    public static final String WARING = "1";

    public static void buildAgileLog(String scene, String code, String content, String description, String guidance) {
        // Created with ordering on, so the fields print in the order put. Null fields are left out
        // by fastjson's default serialisation.
        JSONObject log = new JSONObject(true);
        log.put("scene", scene);
        log.put("code", code);
        log.put("content", content);
        log.put("description", description);
        log.put("guidance", guidance);
        // Only code "0" is logged at info. Every other code, including WARING "1" and null, goes
        // to warn.
        if (SUCCESS.equals(code)) {
            LOGGER.info("agile_log:{}", log);
        } else {
            LOGGER.warn("agile_log:{}", log);
        }
    }
}
