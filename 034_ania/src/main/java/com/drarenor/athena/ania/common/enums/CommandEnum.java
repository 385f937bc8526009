package com.drarenor.athena.ania.common.enums;

/**
 * Commands that the intent classification answers with.
 */
public enum CommandEnum {

    /**
     * The constant names are the values; no separate code is stored.
     */
    SEND_MSG,

    START_TEMPLATE
}
