package com.drarenor.athena.atmc.core.meta.enums.km;

/**
 * TmTaskCategoryEnum
 */
public enum TmTaskCategoryEnum {
    SOLVE,
    APPROVAL,
    REPLY,
    START_PROJECT;
}
