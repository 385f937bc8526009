/*
 * Holds shared integer error codes as public static constants for use by other classes.
 */
package com.drarenor.athena.constant;

public class ErrorCodeConstant {

    // 用户未登录
    public static final int USER_NOT_LOGIN = 401;
}
