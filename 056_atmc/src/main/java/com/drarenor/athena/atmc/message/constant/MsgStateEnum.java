package com.drarenor.athena.atmc.message.constant;

/**
 * MsgStateEnum
 */
public enum MsgStateEnum {
    UNREAD("unread"),
    READ("read");

    private final String state;

    MsgStateEnum(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
