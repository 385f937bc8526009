/*
 * Card kinds, each with a lowercase string type: "task" or "project".
 */
package com.drarenor.athena.atmc.enums;

/**
 * PtmCardTypeEnum
 */
public enum PtmCardTypeEnum {
    TASK("task"),
    PROJECT("project");

    private final String type;

    PtmCardTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
