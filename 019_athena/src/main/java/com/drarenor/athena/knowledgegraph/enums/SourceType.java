package com.drarenor.athena.knowledgegraph.enums;

/**
 * Lowercase constants; valueOf needs the exact lowercase text.
 */
public enum SourceType {
    customer,
    system
}
