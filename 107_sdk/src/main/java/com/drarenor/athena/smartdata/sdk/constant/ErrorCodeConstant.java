package com.drarenor.athena.smartdata.sdk.constant;

import lombok.Data;

/**
 * @description: 错误码常量
 */
@Data
public final class ErrorCodeConstant {
    /**
     * 权限异常
     */
    public static final String USER_PERMISSIONS_ERROR = "user_permissions_not_match";

    /**
     * 连接超时
     */
    public static final String TIME_OUT = "connect is time out";

    /**
     * 数据为空
     */
    public static final String EMPTY_DATA = "empty_data";

    /**
     * BMD编排服务异常
     */
    public static final String BMD_SERVICE_ERROR = "bmd_service_error";

    /**
     * 拉取服务异常
     */
    public static final String PULLING_SERVICE_ERROR = "pulling_service_error";

    /**
     * token 为空
     */
    public static final String EMPTY_TOKEN = "token is empty";

    /**
     * locale 为空
     */
    public static final String EMPTY_LOCALE = "locale is empty";

    /**
     * 缺失必要参数
     */
    public static final String MISSING_PARAMS = "missing_params";

    /**
     * Action ID为空
     */
    public static final String EMPTY_ACTION_ID = "empty_actionId";

    /**
     * 发送异常
     */
    public static final String SEND_ERROR = "send_error";

}
