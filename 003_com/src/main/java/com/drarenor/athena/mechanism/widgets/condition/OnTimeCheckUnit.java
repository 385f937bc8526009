/*
 * Time units whose getFactor returns their length in milliseconds.
 */
package com.drarenor.athena.mechanism.widgets.condition;

public enum OnTimeCheckUnit {

    MINUTE(1000 * 60L),
    HOUR(1000 * 60 * 60L),
    DAY(1000 * 60 * 60 * 24L),
    WEEK(1000 * 60 * 60 * 24 * 7L),
    /**
     * MONTH is fixed at 30 days: 86,400,000 × 30 = 2,592,000,000 ms.
     */
    MONTH(1000 * 60 * 60 * 24 * 30L);

    private final long factor;

    OnTimeCheckUnit(long factor) {
        this.factor = factor;
    }

    public long getFactor() {
        return factor;
    }
}
