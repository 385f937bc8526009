package com.drarenor.athena.atmc.common.enums;

/**
 * SignCategory
 */
public enum SignCategory {
    SIGNOR,
    SIGNAND,
    SINGLE;
}
