package com.drarenor.athena.atmc.message.constant;

/**
 * MsgImportanceEnum
 */
public enum MsgImportanceEnum {
    UNIMPORTANT,
    IMPORTANT;
}
