/*
 * Carries one field's display metadata in a serializable, buildable response. Fields form a tree:
 * subFields point down to children and parentField points up to the parent. isSingleHead uses path
 * and parentField to decide whether the field stands alone as a header.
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
import java.util.Objects;

/**
 * 新增字段设置资源信息类
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class MetadataFieldRespDTO implements Serializable {

    private String name;
    private String originalName;
    private String path;
    private boolean required;
    private String description;
    private String remark;
    private String dataKey;
    private boolean businessKey;
    private String dataType;
    /**
     * Fields marked JsonIgnore, like this width, stay on the Java side and are left out of the
     * JSON output.
     */
    @JsonIgnore
    private int displayWidth;
    private Object objectData;
    private Boolean canSort;
    private Boolean canFilter;
    private String fieldType;
    private boolean canEdit; // 是否可编辑
    private List<MetadataFieldRespDTO> subFields; //子字段
    @JsonIgnore
    private List<MetadataFieldRespDTO> exportTableFields; //导出表格字段
    private boolean array;
    @JsonIgnore
    private String sourceApi;
    @JsonIgnore
    private boolean isHead; //   是否是表头
    @JsonIgnore
    private String clientAgent;
    private String enumKey;
    @JsonIgnore
    private Map<String, MetadataFieldRespDTO> fieldMap; //构建表头使用容器
    /**
     * This is left out of JSON. If a parent also lists this field in subFields, writing both links
     * would make the serializer recurse back and forth between them.
     */
    @JsonIgnore
    private MetadataFieldRespDTO parentField; // 父字段
    private String percent;
    private Integer decimal;
    @JsonIgnore
    private List<GroupMetadataFieldRespDTO> groupMetadataFields; //构建表头使用容器
    private GroupMetadataFieldRespDTO groupMetadataField;
    private String uiBot;
    /**
     * 是否是跳转字段
     */
    @Builder.Default
    private Boolean isNavigate = Boolean.FALSE;

    /**
     * 是否是单一表头
     */
    public boolean isSingleHead() {
        // Either a missing path or a missing parent makes the field single. A field with path
        // "a.b" and a parentField set is not single.
        return Objects.isNull(this.getPath()) || Objects.isNull(this.getParentField());
    }

    /**
     * 是否不是单一表头
     */
    public boolean isNotSingleHead() {
        return !this.isSingleHead();
    }

    @Override
    public String toString() {
        // Returns only the name, so it gives null when no name has been set.
        return this.getName();
    }
}
