package com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 数据属性(即数据实体属性)定义
 */
@Data
@ToString
@EqualsAndHashCode(of = "name")
public class DataProperty {

    /**
     * id
     */
    private Long id;
    /**
     * 数据属性名称
     */
    private String name;
    /**
     * 数据属性显示名称
     */
    @JSONField(serialize = false, deserialize = false)
    private String displayName;
    /**
     * 数据属性别名
     */
    @JSONField(serialize = false, deserialize = false)
    private String alias;
    /**
     * 数据属性描述
     */
    private String description;
    /**
     * 是否自动同步
     */
    @JSONField(serialize = false, deserialize = false)
    private String autoSync;
    /**
     * 是否忽略更新
     */
    @JSONField(serialize = false, deserialize = false)
    private String ignoreUpdate;
    /**
     * 默认值
     */
    private String defaultValue;
    /**
     * 业务类型名称
     */
    @JSONField(serialize = false, deserialize = false)
    private String businessTypeName;
    /**
     * 业务类型大小
     */
    private Integer size;
    /**
     * 小数点后保留的位数
     */
    private Integer scale;
    /**
     * 数据库列类型
     */
    private String dbType;
    /**
     * 实体关联的关联引用属性
     */
    private String referenceToName;
    /**
     * 实体的关联引用属性的关联属性
     */
    private String referenceToNameProperty;
    /**
     * 是否是系统属性
     */
    @JSONField(serialize = false, deserialize = false)
    private String isSystem;
    /**
     * 属性关联枚举或者开发者token值下的数据实体类型名称
     */
    @JSONField(serialize = false, deserialize = false)
    private String dataEntityTypeName;
    /**
     * 数据实体类型名称映射
     */
    @JSONField(serialize = false, deserialize = false)
    private Map<String, String> dataEntityTypeNameMap;
    /**
     * 主从明细数据实体名称
     */
    private String itemDataEntityTypeName;
    /**
     * 属性关联抬头中字典数据实体type名称的类型
     */
    @JSONField(serialize = false, deserialize = false)
    private String pickListType;
    /**
     * 属性类型
     */
    @JSONField(serialize = false, deserialize = false)
    private String propertyType;
    /**
     * 条件格式
     */
    private String conditionFormat;
    /**
     * 字段含义
     */
    private String fieldMeaning;
    /**
     * 弹出值
     */
    private String popupInfo;
    /**
     * 验证规则
     */
    private String validation;
    /**
     * 系统填充条件
     */
    private String fillCondition;
    /**
     * 默认值配置说明
     */
    private String defaultValueDec;
    /**
     * 示例值/范围
     */
    private String exampleValue;
    /**
     * 逻辑外键前端配置信息
     */
    private DataPropertyLogicalFk logicalFk;
    /**
     * 字典值数据
     */
    private List<DicProperty> dicPropertyList;
}
