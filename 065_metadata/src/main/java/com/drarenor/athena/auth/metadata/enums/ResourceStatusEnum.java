/*
 * Two resource statuses; inserting a constant before AUDITED shifts its ordinal() value.
 */
package com.drarenor.athena.auth.metadata.enums;

public enum ResourceStatusEnum {
    TO_AUDIT,
    AUDITED;
}
