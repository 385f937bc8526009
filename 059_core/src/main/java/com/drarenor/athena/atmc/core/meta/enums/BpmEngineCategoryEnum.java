/*
 * Engine categories whose string value equals the constant name; the Lombok getValue and
 * getCategory both return it.
 */
package com.drarenor.athena.atmc.core.meta.enums;

import lombok.Getter;

/**
 * BpmEngineCategoryEnum
 */
@Getter
public enum BpmEngineCategoryEnum {
    FlowEngine("FlowEngine"),
    TaskEngine("TaskEngine");

    private final String value;

    BpmEngineCategoryEnum(String value) {
        this.value = value;
    }

    public String getCategory() {
        return value;
    }
}
