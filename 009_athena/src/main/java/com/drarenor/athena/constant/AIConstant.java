/*
 * Holds AI settings: the OCR form timeout, default call limits for system-created users and DAP AI
 * programs, and the prefixes of the keys that count calls.
 */
package com.drarenor.athena.constant;

public class AIConstant {

    /**
     * OCR模型前端交互接口默认响应时间
     */
    public static final Integer OCR_FORM_TIMEOUT = 300;

    /**
     * 系统创建的用户默认最大调用次数
     */
    public static final Integer SYSTEM_USER_CALL_NUMBER = 10;

    /**
     * DAP AI程式的默认最大调用次数
     */
    public static final Integer SYSTEM_USER_CALL_DAP_NUMBER = 30;

    /**
     * 前缀启动
     */
    public static final String MODEL_FIELD_CALL_PRE_SET_KEY = "GPT_MODEL_FIELD_CALL_NUMBER";
    public static final String OCR_MODEL_FIELD_PRE_SET_KEY = "GPT_MODEL_FIELD_CALL_NUMBER";
    public static final String DAP_AI_HOOKS_CALL_NUMBER_PRE_SET_KEY = "DAP_AI_HOOKS_CALL_NUMBER";

    /**
     * The three OCR operation names compared against a request's action; the match is by exact
     * lowercase text.
     */
    public static final String AI_OCR_ASK = "ask";
    public static final String AI_OCR_READ = "read";
    public static final String AI_OCR_UPDATE = "update";

}
