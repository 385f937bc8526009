package com.drarenor.athena.ania.common.enums;

/**
 * Type of a conversation: the long conversation, a topic conversation or one opened by a third party.
 */
public enum ConversationTypeEnum {

    /**
     * getType returns the stored number 1 to 3, not the ordinal 0 to 2.
     */
    LONG(1),

    TOPIC(2),

    THIRD(3);

    private final Integer type;

    ConversationTypeEnum(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
