/*
 * Lowercase constants month and year; name() and valueOf use these exact spellings.
 */
package com.drarenor.athena.knowledgegraph.enums;

public enum Dimensionality {
    month,
    year
}
