package com.drarenor.athena.datamap.povo.monitorrule;

/**
 * Tells how an action parameter's value is read: as a field name, a function, or a literal value.
 */
public enum ActionParamTypeEnum {
    // 字段
    COLUMN,
    // 函数
    FUNCTION,
    // 常量
    CONSTANT
}
