package com.drarenor.athena.agiledataquery.domain.monitorRule;

/**
 * Enum constants are matched by name, so renaming one changes the accepted operator strings.
 */
public enum ConditionOperatorTypeEnum {

    //array
    //相等
    EQUAL,
    //不等于
    NOT_EQUAL,
    //大于等于
    GREATER_EQUAL,
    //大于
    GREATER_THAN,
    //小于等于
    LESS_EQUAL,
    //小于
    LESS_THAN,
    //包含
    LEFT_LIKE,
    //僅 leftValueType 為磁帆欄位(code = 02) 時， 用於判斷欄位是否為空
    //空值
    IS_NULL,
   	//非空值
    IS_NOT_NULL,
   	//object
   	//属于
    IN,
   	//不属于
   	NOT_IN,
}
