/*
 * Marks a function parameter as either a column reference or a constant.
 */
package com.drarenor.athena.datamap.povo.monitorrule;

public enum FunctionParamTypeEnum {
    // 字段
    COLUMN,
    // 常量
    CONSTANT
}
