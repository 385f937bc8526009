/*
 * Holds the messages for clearing project data, each with a code and a format that takes the
 * tenant first and the app second.
 */
package com.drarenor.athena.constant;

import lombok.Getter;

/**
 * topic回收站企业版专案和营运删除回收专案信息
 */
@Getter
public enum DeleteAppProjectAndOpsInfoTemplate {

    NO_NEED_CLEAN(2001003,"租户（%s）的应用(%s)下没有需要删除的专案信息"),

    CLEAN_SUCCESS(2001004,"租户（%s）的应用(%s)下专案信息已经清理完成");

    private final int code;

    private final String msg;

    DeleteAppProjectAndOpsInfoTemplate(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * format("t1", "a1") fills the tenant and app slots in order. Passing fewer than two arguments
     * makes String.format throw MissingFormatArgumentException.
     */
    public String format(Object... args) {
        return String.format(msg, args);
    }
}
