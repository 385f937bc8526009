package com.drarenor.athena.atmc.common.enums;

/**
 * TypeEnum
 */
public enum TypeEnum {
    ACTIVITY,
    TASK,
    SETTING,
    EMAIL;
}
