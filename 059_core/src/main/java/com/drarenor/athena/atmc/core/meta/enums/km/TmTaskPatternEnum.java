package com.drarenor.athena.atmc.core.meta.enums.km;

/**
 * TmTaskPatternEnum
 */
public enum TmTaskPatternEnum {
    BUSINESS,
    STATEMENT,
    BASE_DATA;
}
