/*
 * Builds one JSON record from a call's type, tenant, request and response headers, status, body
 * and exception. The record is logged with the current thread id.
 */
package com.drarenor.athena.esp.sdk.util;

import com.google.gson.JsonObject;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes one invocation log record (type "invoke" or "invokeRtn") as JSON to the SDK log.
 */
public class LogUtil {
    private static Log log = LogFactory.getLog(LogUtil.class);

    public static void saveLogToLMC(String type, String tenantId, Map<String, Object> requestHeaders, Integer httpStatus,
                                    Map<String, Object> headers, String messageBody, Exception ex) {
        JsonObject record = new JsonObject();
        record.addProperty("type", type);
        record.addProperty("tenantId", tenantId);
        // Header maps go through Gson, so map entries with null values are left out of the record.
        record.add("requestHeaders", JsonUtil.toJsonTreeIgnoreNull(requestHeaders));
        record.addProperty("httpStatus", httpStatus);
        record.add("headers", JsonUtil.toJsonTreeIgnoreNull(headers));
        record.addProperty("body", messageBody);
        record.addProperty("exception", ex == null ? null : ex.toString());
        // A record that carries an exception is logged at error level, and every other record at
        // info.
        if (ex == null) {
            log.info("[Thread.id " + Thread.currentThread().getId() + "]" + record);
        } else {
            log.error("[Thread.id " + Thread.currentThread().getId() + "]" + record);
        }
    }
}
