package com.drarenor.athena.knowledgegraph.enums;

/**
 * Lowercase constants, so name() yields "begin" or "end" as written.
 */
public enum PointInTime {
    begin,
    end
}
