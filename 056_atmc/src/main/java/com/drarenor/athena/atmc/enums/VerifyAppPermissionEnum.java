/*
 * Numbers five app permission kinds from 1 (TASK) to 5 (REPORT_FORM); STATR_PROJECT is 3.
 */
package com.drarenor.athena.atmc.enums;

/**
 * VerifyAppPermissionEnum
 */
public enum VerifyAppPermissionEnum {
    TASK(1),
    PROJECT(2),
    STATR_PROJECT(3),
    BASE_DATA(4),
    REPORT_FORM(5);

    private final Integer value;

    VerifyAppPermissionEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
