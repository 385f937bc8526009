/*
 * Three parameter value kinds. ActionParamConfigDO.type holds one of them, and FUNCTION pairs with
 * its formula config.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule.product;

public enum ActionParamTypeEnum {
    /**
     * 数据库字段值
     */
    COLUMN,
    /**
     * 方法表达式的值，需要计算(COLUMN或CONSTANT)方法的值，其中公式参数是COLUMN时也代替数据库字段的值，去计算方法表达式
     */
    FUNCTION,
    /**
     * 常量
     */
    CONSTANT
}
