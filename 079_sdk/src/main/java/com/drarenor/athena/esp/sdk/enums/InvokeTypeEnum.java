/*
 * Invocation modes; getType gives the lowercase value that RequestModel sends as the digi-type
 * header.
 */
package com.drarenor.athena.esp.sdk.enums;

public enum InvokeTypeEnum {

    SYNC("sync"),

    ASYNC("async"),

    FASYNC("fasync");

    private final String type;

    InvokeTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
