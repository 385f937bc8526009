/*
 * Holds shared constants: module identity, HTTP status and duration codes as ints, request and
 * user parameter names, a JSON content type, locale codes, and boolean and digit values kept as
 * strings. Like every compile-time constant, these values are inlined into the code that reads
 * them.
 */
package com.drarenor.athena.smartdata.sdk.constant;

/**
 * @description: 公共常量
 */
public final class CommonConstant {

    /**
     * 模块信息
     */
    public static final String MODULE_NAME = "AgileDataEngine";

    /**
     * module属性名称
     */
    public static final String MODULE_PROP_FILE_NAME = "module";

    /**
     * http状态码 成功
     */
    public static final int HTTP_STATUS_SUCCESS = 200;

    /**
     * http状态码 失败
     */
    public static final int HTTP_STATUS_FAIL = 500;

    /**
     * eem耗时 - 成功
     */
    public static final int DURATION_SUCCESS = 6;

    /**
     * eem耗时 - 失败
     */
    public static final int DURATION_FAIL = 0;

    /**
     * 服务ID-DAP"sourceId": "DAP"
     */
    public static final String SOURCE_ID = "DAP";

    /**
     * application.properties文件名
     */
    public static final String APPLICATION_PROPERTIES_NAME = "application";

    /**
     * 用户参数
     */
    public static final String LOCALE = "locale";

    /**
     * ROUTER_KEY and ROLES sit with LOCALE among the user parameter names, even though they carry
     * no heading of their own.
     */
    public static final String ROUTER_KEY = "routerKey";

    public static final String ROLES = "roles";

    /**
     * 用户token(个人身份token)
     */
    public static final String TOKEN = "token";


    /**
     * 用户token
     */
    public static final String USER_TOKEN = "userToken";

    /**
     * 用户ID
     */
    public static final String USER_ID = "userId";

    /**
     * 租户ID
     */
    public static final String TENANT_ID = "tenantId";

    /**
     * 通用参数
     */
    public static final String CLIENT_AGENT = "client-agent";

    /**
     * 返回的content - type类型
     */
    public static final String MEDIA_TYPE_JSON_UTF8 = "application/json; charset=UTF-8";

    /**
     *业务参数名
     */
    public static final String MESSAGE_ID = "messageId";

    /**
     * 中文
     */
    public static final String CN_LANGUAGE = "zh_CN";
    /**
     * 台湾正體
     */
    public static final String TW_LANGUAGE = "zh_TW";

    /**
     *公用布尔值
     */
    public static final String BOOLEAN_TRUE = "true";
    /**
     * These are strings, not booleans. Compare with BOOLEAN_TRUE.equals(value), because == tests
     * string identity and Boolean.TRUE is a different type.
     */
    public static final String BOOLEAN_FALSE = "false";

    /**
     *常用数字
     */
    public static final String ZORE = "0";
    /**
     * The digits are strings, so ONE + TWO gives "12", not 3; use Integer.parseInt when arithmetic
     * is needed. ZORE holds "0".
     */
    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String THREE = "3";

    /**
     * The private constructor and the final modifier prevent instances and subclasses.
     */
    private CommonConstant() {
    }
}
