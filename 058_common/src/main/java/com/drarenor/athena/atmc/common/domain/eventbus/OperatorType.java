/*
 * Six operation kinds; reordering constants changes their ordinal values.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

public enum OperatorType {

    NONE,
    ADD,
    EDIT,
    CLOSE,
    DELETE,
    SYNC

}
