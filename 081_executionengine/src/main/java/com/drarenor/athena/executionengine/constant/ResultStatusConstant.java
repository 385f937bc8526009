/*
 * Execution states of an action, each with an int code; ActionParam stores the code, not the
 * constant.
 */
package com.drarenor.athena.executionengine.constant;

/**
 * Execution state of an action.
 */
public enum ResultStatusConstant {
    NOT_EXECUTED(0),
    EXECUTE_SUCCESS(1),
    EXECUTED_FAILD(2),
    EXECUTING(3);

    private final int code;

    ResultStatusConstant(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
