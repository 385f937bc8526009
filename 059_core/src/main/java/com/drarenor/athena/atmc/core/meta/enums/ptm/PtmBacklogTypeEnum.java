/*
 * Backlog types keyed by integer code, from 0 to 4.
 */
package com.drarenor.athena.atmc.core.meta.enums.ptm;

/**
 * PtmBacklogTypeEnum
 */
public enum PtmBacklogTypeEnum {
    NORMAL(0),
    ASSIST(1),
    OFFLINE(2),
    REPLY_ASSIST(3),
    REPLY_CROSS_TENANT(4);

    private final Integer value;

    PtmBacklogTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * True only for codes 3 and 4. A null or other code gives false, since the constant's value is
     * the receiver of equals.
     */
    public static boolean isReplyAssistOrCrossTenantBacklogType(Integer type) {
        return REPLY_ASSIST.value.equals(type) || REPLY_CROSS_TENANT.value.equals(type);
    }
}
