/*
 * Read-state codes for messages: UNREAD is 0 and READ is 1.
 */
package com.drarenor.athena.atmc.message.constant;

/**
 * MsgStateEnum
 */
public enum MsgStateEnum {
    UNREAD(0),
    READ(1);

    private final Integer state;

    MsgStateEnum(Integer state) {
        this.state = state;
    }

    public Integer getState() {
        return state;
    }
}
