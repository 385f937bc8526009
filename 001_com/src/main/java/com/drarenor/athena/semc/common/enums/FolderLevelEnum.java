/*
 * Levels one to three, each equal to the constant's ordinal plus one.
 */
package com.drarenor.athena.semc.common.enums;

/**
 * 文件夹层级
 */
public enum FolderLevelEnum {

    FIRST(1),
    SECOND(2),
    THIRD(3);

    private final Integer value;

    FolderLevelEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
