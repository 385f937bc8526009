package com.drarenor.athena.ania.common.enums;

/**
 * Business types of the messages that ania sends.
 */
public enum MessageTypeEnum {

    NEW_CONVERSATION("newConversation"),

    /**
     * Each type string is camel case and differs from the constant name.
     */
    NEWCHAT("newChat"),

    MULTIPLE_INTENTIONS("multipleIntentions");

    private final String type;

    MessageTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
