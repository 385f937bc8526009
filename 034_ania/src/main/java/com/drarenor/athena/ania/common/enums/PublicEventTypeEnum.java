/*
 * The two publication events of an assistant, each paired with the dotted event name that getType
 * returns.
 */
package com.drarenor.athena.ania.common.enums;

/**
 * Events of the fusion assistant publication.
 */
public enum PublicEventTypeEnum {

    ASSISTANT_PUBLISHED("assistant.published"),

    ASSISTANT_UNPUBLISH("assistant.unpublish");

    private final String type;

    PublicEventTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
