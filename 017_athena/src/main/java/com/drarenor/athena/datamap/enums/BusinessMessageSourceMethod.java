/*
 * Two constants: REAL_TIME and NON_REAL_TIME for business messages.
 */
package com.drarenor.athena.datamap.enums;

public enum BusinessMessageSourceMethod {
    REAL_TIME,
    NON_REAL_TIME
}
