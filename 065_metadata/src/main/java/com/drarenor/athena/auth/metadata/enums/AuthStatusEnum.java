/*
 * Three auth status constants; valueOf() accepts only these exact upper-case names and throws on
 * any other.
 */
package com.drarenor.athena.auth.metadata.enums;

public enum AuthStatusEnum {
    TO_AUDIT,
    PASSED,
    DENY;
}
