/*
 * Holds one search condition of a user-defined action: field name, data type, options, value,
 * operator, and order, bracket and logic strings.
 */
package com.drarenor.athena.base.infrastructure.meta.po.userdefined.mongo;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ActionSearchInfoMapping {
    //--------------------------------自定义动作---------------------------------------------------
    //自定义动作搜索字段
    private String searchName; //搜索字段名称
    private String searchField; //搜索字段名称
    private String dataType; //数据类型
    private List<Map<String, Object>> options; //选项
    /**
     * Typed as Object, so callers must check or cast its runtime type.
     */
    private Object searchValue;
    private String paramType;//参数类型
    //搜索操作
    private String searchOperator;
    private Integer order;
    private String bracket;
    private String logic;
    private String preLogic;
}
