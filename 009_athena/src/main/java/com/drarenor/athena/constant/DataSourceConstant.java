/*
 * Names the data source types. "esp" here is lowercase, while DslFiledConst.ESP is "ESP", so exact
 * matches between them fail.
 */
package com.drarenor.athena.constant;

/**
 * @className: DataSourceConstant
 * @description: 数据类型常量类
 */
public interface DataSourceConstant {
    //数据源类型
    String ESP = "esp";
    String TASK_VARIABLE = "taskVariable";
    String FIXED_VALUE = "fixedValue";
    String QUERY_PLAN = "QUERYPLAN";
    String OTHER = "other";
}
