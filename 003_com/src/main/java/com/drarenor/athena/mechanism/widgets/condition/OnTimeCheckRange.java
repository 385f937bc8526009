/*
 * Two-value enum choosing whether a time check looks before or after.
 */
package com.drarenor.athena.mechanism.widgets.condition;

public enum OnTimeCheckRange {

    BEFORE,
    AFTER

}
