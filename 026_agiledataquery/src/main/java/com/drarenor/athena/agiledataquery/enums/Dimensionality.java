/*
 * Time granularity selector with two constants, month and year.
 */
package com.drarenor.athena.agiledataquery.enums;

public enum Dimensionality {
    month,
    year
}
