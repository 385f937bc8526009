/*
 * Holds the metadata for one data field as a mutable bean: its names, data and database types,
 * required and key flags, precision, enum and dictionary links, multilingual text, rename and
 * extraction settings, and an optional fixed or mapped value. Lombok generates getters, setters,
 * equals, hashCode and toString, and chained setters that return the same object. Fields nest
 * through the list of the same type, so a field can carry child fields to any depth. The
 * snake_case flags annotated for both fastjson and Jackson keep the same JSON key whichever
 * library reads or writes the object.
 */
package com.drarenor.athena.dto.action;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.drarenor.athena.domain.base.RelationTable;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/*
    定义DataField 的规则
 */
@Data
@Accessors(chain = true)
public class ApiDataFieldMetadataDTO {
    /**
     * Public constant for the data_type string "object". Because it is static final it is not a
     * bean property, so Lombok generates no accessor for it and neither fastjson nor Jackson
     * writes it into an instance's JSON.
     */
    public static final String DATA_TYPE_TABLE = "object";

    /**
     * 字段ID
     */
    private String id;

    /**
     * 字段名称
     */
    private String name;

    /**
     * jdbc数据库对应数据库字段名
     */
    private String data_name;

    /**
     * 类型
     */
    private String data_type;

    /**
     * 数据库字段类型
     */
    private String dbFieldType;

    /**
     * 必填、并且检查
     */
    private String required;

    /**
     * 数组表对应的关联key
     */
    @JSONField(name="is_datakey")
    @JsonProperty("is_datakey")
    private String is_datakey;

    /**
     * 是否数组
     */
    @JSONField(name="is_array")
    @JsonProperty("is_array")
    private Boolean is_array;

    /**
     * 是否关联键
     */
    @JSONField(name="is_businesskey")
    @JsonProperty("is_businesskey")
    private Boolean is_businesskey;

    /**
     * 是否必填
     */
    @JSONField(name="is_necessary")
    @JsonProperty("is_necessary")
    private Boolean is_necessary;

    /**
     * 是否关联字段
     */
    @JSONField(name="need_relate")
    @JsonProperty("need_relate")
    private Boolean need_relate;

    /**
     * 字段数据源类型
     */
    @JSONField(name="column_type")
    @JsonProperty("column_type")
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
     * 字段可选内容
     */
    private String listEnum;

    /**
     * 多语言字段可选内容
     */
    private MultiLanguageDTO listEnumMultilingual;

    /**
     * 精度对象合并成此字段
     */
    private FieldDataPrecision data_precision;

    /**
     * 子字段关系
     */
    private List<ApiDataFieldMetadataDTO> field;

    /**
     * 系统属性，字段全路径
     */
    private String fullPath;

    /**
     * 枚举字典Key
     */
    private String enum_key;

    /**
     * 字典库key
     */
    private String dictionaryKey;

    /**
     * 字典库Id
     */
    private Long dictionaryId;

    /**
     * 关联子表信息
     */
    private List<RelationTable> relationTable;

    /**
     * 字段标签
     */
    private List<String> labels;

    /**
     * 字段标签新版
     */
    private List<JSONObject> tagList;

    /**
     * 是否是引用字段 true:是,false:否
     */
    private Boolean isQuoteField;

    /**
     * 长度（可选属性）
     */
    private String size;

    /**
     * 小数点保留位数（可选属性）
     */
    private String scale;

    /**
     * 默认值（可选属性）
     */
    private String defaultValue;

    /**
     * 唯一性校验（可选属性）
     */
    private Boolean unique;

    /**
     * 是否系统级字段，true:是 false：否
     */
    private Boolean isSystem;

    /**
     * 是否为子表级字段，true:是 false：非
     */
    private Boolean isChild;

    /**
     * 控制字段展示方式：集合字段 true:是 false：非
     */
    private Boolean isCollection;

    /**
     * 是否为主-子表关联键
     */
    private Boolean isParentBk;

    /**
     * 依赖的百分比字段（可选属性）
     */
    private String percent;

    /**
     * 精度（可选属性）
     */
    private Integer decimal;

    /**
     *  多语言
     */
    private Map<String, MultiLanguageDTO> lang;

    /**
     *  计算公式
     */
    private String formula;

    /**
     * 字段来源节点id
     */
    private String nodeId;

    /**
     * 数据来源，即字段由哪个路由控件产出字段  old 旧字段，new 新增字段
     */
    private String source;

    /**
     * 计算间隔类型  DAY 天 WEEK 周MONTH月
     */
    private String interval;

    /**
     * 新字段名
     */
    private String new_data_name;

    /**
     * 新名称
     */
    private String new_name;

    /**
     * 原始字段名
     */
    private String old_data_name;

    /**
     * 表达式参数
     */
    private String quoteParam;

    /**
     * 是否已修改过字段名
     */
    private Boolean rename;
    /**
     * 手动、自动接入字，true：手动，false：自动
     */
    private Boolean accept;
    /**
     * 映射值
     */
    private ApiDataFieldMetadataAgileDTO mappingValue;

    private String nodeName;

    /**
     * The chained setters let a caller build a field in one expression, for example new
     * ApiDataFieldMetadataDTO().setNodeId("n1").setNodeType(t). Each call returns the same
     * instance, so no copy is made along the chain.
     */
    private String nodeType;

    /**
     * 是否可被删除,true允许删除
     */
    private Boolean can_del;

    /**
     * 当前字段的类型
     */
    private String metaFieldType;

    /**
     * 系统字段 / 业务字段，true系统字段
     */
    private Boolean is_standard;


    /**
     * 是否固定值
     */
    private Boolean isFixedValue;

    /**
     * 固定值
     */
    private Object fixedValue;

    /**
     * 是否可排序字段
     */
    private Boolean can_sort;

    /**
     * 是否可过滤字段
     */
    private Boolean can_filter;

    /**
     * 表字段提取方式 TEXT：文本提取 TABLE：表格提取 TEXT_TABLE：文本表格混合提取
     */
    private String extractionType;

    /**
     * 表字段提取函数  ANALYZE(TABLE)
     */
    private String extractionFunction;
}
