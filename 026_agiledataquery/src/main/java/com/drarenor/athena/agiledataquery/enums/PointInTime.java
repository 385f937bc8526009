/*
 * Marks either the start or the end of a period.
 */
package com.drarenor.athena.agiledataquery.enums;

public enum PointInTime {
    begin,
    end
}
