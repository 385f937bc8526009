package com.drarenor.athena.atmc.message.constant;

/**
 * PersonnelStructureEnum
 */
public enum PersonnelStructureEnum {
    EMPLOYEE,
    DEPARTMENT;
}
