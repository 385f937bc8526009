/*
 * Describes one field of an action's data: name, type, array, business-key and required flags,
 * per-key descriptions and remarks, and nested child fields when it is an object.
 */
package com.drarenor.athena.agiledataquery.domain.struct;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ActionField {
    /** 字段名称 */
    private String data_name;
    /** 字段类型 */
    private String data_type;
    /** 字段属性, 如果是对象 */
    private List<ActionField> field;
    /** 是否数组数据 */
    private Boolean is_array;
    /** 是否为业务主键 */
    private Boolean is_businesskey;
    /** 是否必填参数 */
    private String required;
    /** 字段多语言 */
    private Map<String, String> description;
    /** 字段额外信息 */
    private Map<String, String> remark;
}
