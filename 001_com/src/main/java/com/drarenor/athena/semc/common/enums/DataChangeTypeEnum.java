/*
 * Carries no number; callers use the constant itself or its name.
 */
package com.drarenor.athena.semc.common.enums;

/**
 * 数据变更类型
 */
public enum DataChangeTypeEnum {
    ADD,
    EDIT,
    DELETE
}
