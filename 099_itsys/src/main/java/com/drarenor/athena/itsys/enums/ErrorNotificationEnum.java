/*
 * Notification switch values on, off and toggle, each mapped to its lowercase code through
 * getCode.
 */
package com.drarenor.athena.itsys.enums;

public enum ErrorNotificationEnum {
    ON ("on"),
    OFF ("off"),
    TOGGLE ("toggle");

    private final String code;

    private ErrorNotificationEnum(String pCode) {
        code = pCode;
    }

    public String getCode() {
        return code;
    }
}
