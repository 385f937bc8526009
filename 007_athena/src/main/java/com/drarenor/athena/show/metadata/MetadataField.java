package com.drarenor.athena.show.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 字段定义类
 */
@NoArgsConstructor
@Getter
@Setter
public class MetadataField implements Serializable {
    /**
     * 字段名称
     */
    private String name;
    /**
     * 字段路径
     */
    private String path;
    /**
     * 字段描述
     */
    private String description;
    /**
     * 数据类型
     */
    private String dataType;
    /**
     * 子字段
     */
    private List<MetadataField> subFields;
    /**
     * 是否数组
     */
    private boolean array;
    /**
     * 子字段map
     */
    @JsonIgnore
    private Map<String, MetadataField> fieldMap;
    /**
     * 父节点
     */
    @JsonIgnore
    private MetadataField parentField;
    /**
     * 百分比数据格式（输入的数据 1 输出 1%）
     */
    private String percent;
    /**
     * 保留小数
     */
    private Integer decimal;
    /**
     * 业务类型
     */
    private String businessType;
    /**
     * 小数规则
     */
    private String decimalRule;
    /**
     * 字段说明
     */
    private String explanation;
    /**
     * 单位
     */
    private String unit;

    /**
     * Returns the bare name; the parent and subField links would make a generated toString loop.
     */
    @Override
    public String toString() {
        // Returns null when name is unset, so a direct toString() call can yield null. equals and
        // hashCode stay identity-based because no Lombok equality annotation is used.
        return this.getName();
    }
}
