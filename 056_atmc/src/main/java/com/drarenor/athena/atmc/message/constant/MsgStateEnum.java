package com.drarenor.athena.atmc.message.constant;

/**
 * MsgStateEnum
 */
public enum MsgStateEnum {
    UNREAD;
}
