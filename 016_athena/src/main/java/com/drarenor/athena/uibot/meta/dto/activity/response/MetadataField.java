/*
 * Serializable metadata node describing one field of a data source: its name, path, type, display
 * hints and edit, sort and filter flags. Fields nest as a tree, with children in subFields and
 * keyed children in fieldMap, and parentField pointing back up. Members marked JsonIgnore, among
 * them parentField, fieldMap and exportTableFields, are left out of JSON output, so the parent
 * back-reference is not written out. Built with the Lombok builder, isNavigate starts at false
 * unless set.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 字段定义类
 */
@SuppressWarnings("all")
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class MetadataField implements Serializable {
    /**
     * 字段名称
     */
    private String name;

    /**
     * 存在字段名称相同情况，需加一层原始名称
     */
    private String originalName;
    /**
     * 字段路径
     */
    private String path;

    /**
     * 字段是否为必要字段
     */
    private boolean required;
    /**
     * 字段描述
     */
    private String description;
    /**
     * 字段备注
     */
    private String remark;

    /**
     * 数据源的key值
     */
    private String dataKey;
    /**
     * 是否业务主键
     */
    private boolean businessKey;
    /**
     * 数据类型
     */
    private String dataType;

    /**
     * 前端显示时的长度
     */
    @JsonIgnore
    private int displayWidth;
    /**
     * 初设计 object - 显示对象 json string - 显示json数据 html - 显示数据值
     */
    private Object objectData;
    /**
     * 是否可排序
     */
    private Boolean canSort;
    /**
     * 是否可过滤显示某些数据
     */
    private Boolean canFilter;
    /**
     * 字段类型（单据头/子表/自定义）
     */
    private String fieldType;
    /**
     * 可编辑
     */
    private boolean canEdit;
    /**
     * 子字段
     */
    private List<MetadataField> subFields;
    /**
     * 导出用的表格字段
     */
    @JsonIgnore
    private List<MetadataField> exportTableFields;
    /**
     * 是否数组
     */
    private boolean array;
    /**
     * 源自哪个API
     */
    @JsonIgnore
    private String sourceApi;
    /**
     * 是否单头单身场景所对应的头
     */
    @JsonIgnore
    private boolean isHead;
    /**
     * 客户端
     */
    @JsonIgnore
    private String clientAgent;
    /**
     * 枚举key值
     */
    private String enumKey;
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
     * 分组字段列表
     */
    @JsonIgnore
    private List<GroupMetadataField> groupMetadataFields;
    /**
     * 分组字段
     */
    private GroupMetadataField groupMetadataField;
    /**
     * uiBot
     */
    private String uiBot;
    /**
     * 是否导航
     */
    @Builder.Default
    private Boolean isNavigate = false;

    /**
     * True when either path or parentField is null. For example, a top-level field with a path but
     * no parent counts as a single head, and so does a child whose path was never set.
     */
    public boolean isSingleHead() {
        return getPath() == null || getParentField() == null;
    }

    /**
     * True only when both path and parentField are set.
     */
    public boolean isNotSingleHead() {
        return !isSingleHead();
    }



    /**
     * Returns the name alone, so a field prints as its name in logs and string concatenation; the
     * result is null when no name is set.
     */
    @Override
    public String toString() {
        return this.getName();
    }
}
