/*
 * Message content types, each mapped to a string code; for example PIC maps to image and CUST maps
 * to custom.
 */
package com.drarenor.athena.ania.common.enums;

/**
 * Content type of a conversation message.
 */
public enum ConvMsgContentTypeEnum {

    TEXT("text"),

    PIC("image"),

    FILE("file"),

    CUST("custom");

    private final String code;

    ConvMsgContentTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
