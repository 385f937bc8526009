/*
 * Names three sources an action parameter's value can come from: column, function or constant.
 */
package com.drarenor.athena.kg.monitorRule.product;

/**
 * 行动参数类型枚举
 */
public enum ActionParamTypeEnum {
    COLUMN,
    FUNCTION,
    CONSTANT;
}
