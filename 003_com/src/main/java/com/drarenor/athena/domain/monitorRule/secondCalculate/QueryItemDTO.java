package com.drarenor.athena.domain.monitorRule.secondCalculate;

import lombok.Data;

/**
 * 查询条件项DTO
 */
@Data
public class QueryItemDTO {

    /**
     * 运算符
     * 支持的运算符包括 eq(等于) neq(不等于) gt(大于) gte(大于等于) lt(小于) lte(小于等于) in(包含) not_in(不包含)
     */
    private String op;

    /**
     * 操作数1
     */
    private String left;

    /**
     * 操作数1的值类型，支持number,string,boolean值类型
     * number:数值类型
     * string:字符串类型
     * boolean:布尔类型
     */
    private String left_value_type;

    /**
     * 操作数2
     */
    private String right;

    /**
     * 操作数2的值类型，支持number,string,boolean值类型
     * number:数值类型
     * string:字符串类型
     * boolean:布尔类型
     */
    private String right_value_type;

    /**
     * 条件拼接关键字
     * logi资料串中包含关键字，用于拼接查询条件
     */
    private String logitype;

    /**
     * 条件项类型，支持string,number类型
     * number:数值类型
     * string:字符串类型
     */
    private String type;

    /**
     * 当left为日期类型时，需要指定日期格式
     */
    private String left_date_format;

    /**
     * 当right为日期类型时，需要指定日期格式
     */
    private String right_date_format;
}
