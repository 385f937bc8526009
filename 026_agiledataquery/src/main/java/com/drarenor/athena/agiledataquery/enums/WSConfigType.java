/*
 * Kinds of configuration: ordering, filtering or grouping.
 */
package com.drarenor.athena.agiledataquery.enums;

public enum WSConfigType {
    order,
    filter,
    groups
}
