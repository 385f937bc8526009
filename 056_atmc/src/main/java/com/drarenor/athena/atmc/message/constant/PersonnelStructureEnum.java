/*
 * Two personnel structure kinds, each carrying its lowercase type string: "employee" or
 * "department".
 */
package com.drarenor.athena.atmc.message.constant;

/**
 * PersonnelStructureEnum
 */
public enum PersonnelStructureEnum {
    EMPLOYEE("employee"),
    DEPARTMENT("department");

    private final String type;

    PersonnelStructureEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
