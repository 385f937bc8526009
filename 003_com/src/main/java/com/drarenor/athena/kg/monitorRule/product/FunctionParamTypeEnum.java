/*
 * Offers only column and constant, while the action parameter enum also has FUNCTION.
 */
package com.drarenor.athena.kg.monitorRule.product;

/**
 * 公式参数类型枚举
 */
public enum FunctionParamTypeEnum {
    COLUMN,CONSTANT;
}
