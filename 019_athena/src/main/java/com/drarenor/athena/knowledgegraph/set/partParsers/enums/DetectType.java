/*
 * Two detection kinds, SQL or API, with ordinals in declaration order.
 */
package com.drarenor.athena.knowledgegraph.set.partParsers.enums;

public enum DetectType {
    SQL,
    API
}
