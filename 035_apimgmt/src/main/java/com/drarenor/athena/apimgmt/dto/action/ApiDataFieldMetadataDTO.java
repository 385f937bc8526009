/*
 * Describes one field of an API's data structure as a plain data holder. Nested fields sit in the
 * `field` list, so one instance can root a tree of any depth. Several snake_case properties carry
 * both fastjson and Jackson annotations, so both libraries read and write them under the same JSON
 * key. Multilingual text, precision, dictionary links and tags are held as further nested objects.
 * No method here checks the values or links one field to another.
 */
package com.drarenor.athena.apimgmt.dto.action;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.apimgmt.dto.MultiLanguageDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, including the
 * recursive `field` list, so equality compares whole subtrees. With chained accessors each setter
 * returns `this`, so a field can be built as `new
 * ApiDataFieldMetadataDTO().setId("a").setName("b")`.
 */
@Data
@Accessors(chain = true)
public class ApiDataFieldMetadataDTO {

    /**
     * The string "object" is kept under a table-related name, and `data_type` is also a String. No
     * code in this class reads the constant, so any check against it happens outside.
     */
    public static final String DATA_TYPE_TABLE = "object";

    /**
     * 资料字段id
     */
    private String id;

    /**
     * 资料字段名称
     */
    private String name;

    /**
     * 字段代称
     */
    private String data_name;

    /**
     * 字段类型
     */
    private String data_type;

    /**
     * 数据库字段类型
     */
    private String dbFieldType;

    /**
     * 是否必填
     */
    private String required;

    /**
     * is_datakey
     */
    @JSONField(name = "is_datakey")
    @JsonProperty("is_datakey")
    private String is_datakey;

    /**
     * is_array
     */
    @JSONField(name = "is_array")
    @JsonProperty(value = "is_array")
    private Boolean is_array;

    /**
     * is_businesskey
     */
    @JSONField(name = "is_businesskey")
    @JsonProperty(value = "is_businesskey")
    private Boolean is_businesskey;

    /**
     * is_necessary
     */
    @JSONField(name = "is_necessary")
    @JsonProperty(value = "is_necessary")
    private Boolean is_necessary;

    /**
     * need_relate
     */
    @JSONField(name = "need_relate")
    @JsonProperty(value = "need_relate")
    private Boolean need_relate;

    /**
     * column_type
     */
    @JSONField(name = "column_type")
    @JsonProperty(value = "column_type")
    private String column_type;

    /**
     * 描述
     */
    private MultiLanguageDTO description;

    /**
     * 备注
     */
    private MultiLanguageDTO remark;

    /**
     * listEnum
     */
    private String listEnum;

    /**
     * 枚举多语言定义
     */
    private MultiLanguageDTO listEnumMultilingual;

    /**
     * 数据精度
     */
    private FieldDataPrecision data_precision;

    /**
     * 子字段
     */
    private List<ApiDataFieldMetadataDTO> field;

    /**
     * 字段路径
     */
    private String fullPath;

    /**
     * 字段枚举key
     */
    private String enum_key;

    /**
     * 数据字典键
     */
    private String dictionaryKey;

    /**
     * 数据字典id
     */
    private Long dictionaryId;

    /**
     * 标签
     */
    private List<String> labels;

    /**
     * 标签对象
     */
    private List<JSONObject> tagList;

    /**
     * 是否是引用字段
     */
    private Boolean isQuoteField;

    /**
     * 字段大小
     */
    private String size;

    /**
     * 小数位数
     */
    private String scale;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 唯一值
     */
    private Boolean unique;

    /**
     * 系统字段
     */
    private Boolean isSystem;

    /**
     * 是否是父子关系子层
     */
    private Boolean isChild;

    /**
     * 是否是父子关系并列
     */
    private Boolean isCollection;

    /**
     * 父层是bk
     */
    private Boolean isParentBk;
}
