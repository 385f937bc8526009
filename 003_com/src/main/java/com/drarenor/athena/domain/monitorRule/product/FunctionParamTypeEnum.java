/*
 * Sources a formula parameter can come from: a database column or a constant, with no FUNCTION
 * option.
 */
package com.drarenor.athena.domain.monitorRule.product;

public enum FunctionParamTypeEnum {
    /**
     * 数据库字段值
     */
    COLUMN,
    /**
     * 常量
     */
    CONSTANT
}
