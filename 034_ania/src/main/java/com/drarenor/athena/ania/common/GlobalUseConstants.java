/*
 * Shared constants for the service: a request-header name, keys for reading status, code and
 * response fields, two success values, and format templates. The private constructor keeps the
 * class from being instantiated.
 */
package com.drarenor.athena.ania.common;

/**
 * 通用常量类
 */
public class GlobalUseConstants {

    private GlobalUseConstants(){}

    /**
     * 用户token的请求头
     */
    public static final String USER_TOKEN = "digi-middleware-auth-user";

    public static final String TOKEN = "token";

    public static final String STATUS_KEY = "status";

    public static final String CODE_KEY = "code";

    public static final String RESPONSE_DATA_KEY = "response";

    /**
     * Two separate success markers, 200 and 0, so a caller compares against whichever one its
     * response format uses.
     */
    public static final int SUCCESS_STATUS = 200;

    public static final int SUCCESS_ZERO = 0;

    /**
     * 路由值的key
     */
    public static final String ROUTER_KEY = "routerKey";

    public static final String SHOW_CONTENT = "componentStatement";

    public static final String OWN_EXECUTE_KEY = "promoter";

    //用户客户端评价集
    public static final String USER_RESPONSE_SET = "USER_RESPONSE_EVN";

    //业务语言转换Key
    public static final String CONVERT_LANGUAGE_KEY = "asa_convert_Language";

    public static final String SHARE_ATTACHMENT_SUFFIX = "/download";

    public static final String USER_IM_LANGUAGE_KEY = "USER_IM_LANGUAGE_KEY_";//{tenantId}_{userId}===>zh-tw/zh-cn/en-us

    //http请求的请求头key
    public static final String USER_LANGUAGE_HEADER = "digi-asa-user-language";

    /**
     * Template with one %s; for example String.format(COMMON_JUMP_ROUTE, "home") gives
     * "asaRoute=home", and COMMON_JUMP_ACTION works the same way.
     */
    public static final String COMMON_JUMP_ROUTE = "asaRoute=%s";

    public static final String COMMON_JUMP_ACTION = "action=%s";

}
