/*
 * Shared constants for empty, null and zero defaults.
 */
package com.drarenor.athena.bpm.persistence.domain;

public interface DefaultValue {
    String emptyString = "";
    Object valueNULL = null;
    Integer zeroInteger = 0;
    Long zeroLong = 0L;
}
