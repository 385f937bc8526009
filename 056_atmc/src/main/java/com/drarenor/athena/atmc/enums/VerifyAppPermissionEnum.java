package com.drarenor.athena.atmc.enums;

/**
 * VerifyAppPermissionEnum
 */
public enum VerifyAppPermissionEnum {
    TASK,
    PROJECT,
    STATR_PROJECT,
    BASE_DATA,
    REPORT_FORM;
}
