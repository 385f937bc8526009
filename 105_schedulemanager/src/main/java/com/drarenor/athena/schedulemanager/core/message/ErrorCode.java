/*
 * Each constant pairs a P.SM code with its message. Per the messages, the 500 codes mark failed
 * calls to other services and the 200 codes mark an empty or unobtainable LicenseKey.
 */
package com.drarenor.athena.schedulemanager.core.message;

import lombok.Getter;

/**
 * 排程服务错误码
 */
@Getter
public enum ErrorCode {

    ERROR_SCHEDULE_CREATE_CODE("P.SM.500.0001", "调用api创建排程失败"),
    ERROR_SCHEDULE_HANDLE_CODE("P.SM.500.0002", "调用api处理排程失败"),
    ERROR_LOGIN_CODE("P.SM.500.0003", "获取租户登录信息异常"),
    PARAM_LICENSE_KEY_KEY_EMPTY_CODE("P.SM.200.0001", "LicenseKey为空"),
    PARAM_KM_LICENSE_KEY_EMPTY_CODE("P.SM.200.0002", "调用ThemeMap获取LicenseKey失败");

    private final String code;
    private final String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
