/*
 * Builds one structured log line for agile data publishing, writes it at a level chosen by the
 * result code and returns it so callers can reuse the same text. The constants are the module ids,
 * result codes and error codes that callers pass in.
 */
package com.drarenor.athena.athenadeployer.utils;

import com.alibaba.fastjson.JSONObject;

import lombok.extern.slf4j.Slf4j;

/**
 * 敏捷数据发版日志
 */
@Slf4j
public final class LogUtils {

    public static final String MODULE_AADC = "aadc";
    public static final String MODULE_AADCS = "aadcs";

    public static final String SUCCESS = "1";
    public static final String WARING = "0";

    public static final String THIRD_BMD = "BMD";

    public static final String AADC_500_0001 = "AADC.500.0001";
    public static final String AADC_500_0002 = "AADC.500.0002";
    public static final String AADC_500_0007 = "AADC.500.0007";
    public static final String AADCS_500_0015 = "AADCS.500.0015";
    public static final String AADCS_504_0007 = "AADCS.504.0007";

    private static final String AGILE_DATA_LOG_PREFIX = "agiledata_";

    private LogUtils() {
    }

    public static String buildAgileLog(String appCode, String moduleId, String step, String code, String input,
                                       String result, String suggestion, String messageId) {
        // An ordered JSONObject, so fields print in the order they are put below.
        JSONObject logInfo = new JSONObject(true);
        logInfo.put("appCode", appCode);
        logInfo.put("moduleId", moduleId);
        logInfo.put("step", step);
        logInfo.put("code", code);
        logInfo.put("input", input);
        logInfo.put("result", result);
        logInfo.put("suggestion", suggestion);
        logInfo.put("messageId", messageId);
        // Example: moduleId "aadc" gives a line that starts with agiledata_aadc_, followed by a
        // fixed marker and the JSON fields.
        String line = AGILE_DATA_LOG_PREFIX + moduleId + "_请求过程为_" + logInfo.toJSONString();
        // Code "1" logs at info, "0" at warn, and any other value, including null, at error.
        if (SUCCESS.equals(code)) {
            log.info(line);
        } else if (WARING.equals(code)) {
            log.warn(line);
        } else {
            log.error(line);
        }
        return line;
    }
}
