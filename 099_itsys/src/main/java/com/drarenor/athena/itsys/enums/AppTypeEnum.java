/*
 * Application types, each with a lowercase id; getErrorProject filters project logs by
 * TASKENGINE's id, "taskengine".
 */
package com.drarenor.athena.itsys.enums;

public enum AppTypeEnum {
    BPMCLOUD ("bpmcloud"),
    TASKENGINE ("taskengine"),
    ATMC ("atmc"),
    MONITORENGINE ("monitorengine"),
    PTM ("ptm");

    private final String type;

    private AppTypeEnum(String pType) {
        type = pType;
    }

    public String getType() {
        return type;
    }
}
