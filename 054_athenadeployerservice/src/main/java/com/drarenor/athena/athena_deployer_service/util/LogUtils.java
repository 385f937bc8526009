/*
 * Writes one log line per step of an agile-data release. The given fields go into an
 * insertion-ordered JSON object, which is prefixed with agiledata_ and the module id. The line is
 * logged at a level chosen by the result code. The constants name the module, the two result
 * codes, the third-party services and the error codes that callers pass as code.
 */
package com.drarenor.athena.athena_deployer_service.util;

import com.alibaba.fastjson.JSONObject;

import lombok.extern.slf4j.Slf4j;

/**
 * 敏捷数据发版过程日志，按统一格式输出，便于按消息序列号排查
 */
@Slf4j
public final class LogUtils {

    // 模块标识
    public static final String MODULE_AADCS = "aadcs";

    // 处理结果
    public static final String SUCCESS = "1";
    /**
     * Any code other than SUCCESS or WARING, such as an AADCS error code, is logged at error
     * level.
     */
    public static final String WARING = "0";

    // 第三方服务名称
    public static final String THIRD_KM = "KM";
    public static final String THIRD_SCRUMBI = "SCRUMBI";
    public static final String THIRD_AI = "AI";
    public static final String THIRD_BMD = "BMD";

    // 错误码：500 为服务返回失败，504 为调用超时
    public static final String AADCS_500_0001 = "AADCS.500.0001";
    public static final String AADCS_500_0002 = "AADCS.500.0002";
    public static final String AADCS_500_0003 = "AADCS.500.0003";
    public static final String AADCS_500_0004 = "AADCS.500.0004";
    public static final String AADCS_500_0005 = "AADCS.500.0005";
    public static final String AADCS_500_0006 = "AADCS.500.0006";
    public static final String AADCS_500_0007 = "AADCS.500.0007";
    public static final String AADCS_500_0008 = "AADCS.500.0008";
    public static final String AADCS_500_0009 = "AADCS.500.0009";
    public static final String AADCS_500_0010 = "AADCS.500.0010";
    public static final String AADCS_500_0011 = "AADCS.500.0011";
    public static final String AADCS_500_0012 = "AADCS.500.0012";
    public static final String AADCS_500_0013 = "AADCS.500.0013";
    public static final String AADCS_500_0014 = "AADCS.500.0014";
    public static final String AADCS_500_0015 = "AADCS.500.0015";
    public static final String AADCS_504_0001 = "AADCS.504.0001";
    public static final String AADCS_504_0002 = "AADCS.504.0002";
    public static final String AADCS_504_0003 = "AADCS.504.0003";
    public static final String AADCS_504_0004 = "AADCS.504.0004";
    public static final String AADCS_504_0005 = "AADCS.504.0005";
    public static final String AADCS_504_0006 = "AADCS.504.0006";
    public static final String AADCS_504_0007 = "AADCS.504.0007";

    private static final String AGILE_DATA_LOG_PREFIX = "agiledata_";

    private LogUtils() {
    }

    /**
     * @param appCode    应用code
     * @param moduleId   模块标识
     * @param step       步骤
     * @param code       处理结果：SUCCESS、WARING 或错误码
     * @param input      入参
     * @param result     响应结果
     * @param suggestion 处理建议
     * @param messageId  消息序列号
     */
    public static void buildAgileLog(String appCode, String moduleId, String step, String code, String input,
                                     String result, String suggestion, String messageId) {
        // true asks fastjson for an ordered map, so the fields print in the order they are put
        // below.
        JSONObject logInfo = new JSONObject(true);
        logInfo.put("appCode", appCode);
        logInfo.put("moduleId", moduleId);
        logInfo.put("step", step);
        logInfo.put("code", code);
        logInfo.put("input", input);
        logInfo.put("result", result);
        logInfo.put("suggestion", suggestion);
        logInfo.put("messageId", messageId);
        // For moduleId aadcs the line begins agiledata_aadcs_, followed by the fixed marker and
        // the JSON text.
        String line = AGILE_DATA_LOG_PREFIX + moduleId + "_请求过程为_" + logInfo.toJSONString();
        // SUCCESS 1 goes to info and WARING 0 to warn; anything else, null included, goes to
        // error. Calling equals on the constant avoids a null check.
        if (SUCCESS.equals(code)) {
            log.info(line);
        } else if (WARING.equals(code)) {
            log.warn(line);
        } else {
            log.error(line);
        }
    }
}
