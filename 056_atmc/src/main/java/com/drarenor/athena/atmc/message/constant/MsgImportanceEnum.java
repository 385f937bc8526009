/*
 * Message importance codes: UNIMPORTANT is 0 and IMPORTANT is 1, read through getImportance.
 */
package com.drarenor.athena.atmc.message.constant;

/**
 * MsgImportanceEnum
 */
public enum MsgImportanceEnum {
    UNIMPORTANT(0),
    IMPORTANT(1);

    private final Integer importance;

    MsgImportanceEnum(Integer importance) {
        this.importance = importance;
    }

    public Integer getImportance() {
        return importance;
    }
}
