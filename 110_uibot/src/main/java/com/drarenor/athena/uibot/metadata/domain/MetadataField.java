/*
 * Models a tree of field definitions. Each node keeps its children in subFields, a lazily built
 * name index in fieldMap and a back link in parentField. Factories create leaf, array and object
 * nodes, and addField keeps the list, the index and the parent link in step. flatMetaData fills
 * links, paths and dotted full names from the root down, and findByPath walks the index one name
 * segment at a time.
 */
package com.drarenor.athena.uibot.metadata.domain;

import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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
    private String name;
    private String path;
    private String fullName;
    private String description;
    private String dataType;
    private String fieldType;
    private List<MetadataField> subFields;
    private boolean array;
    private boolean required;
    private boolean canEdit;
    private Boolean canSort;
    private Boolean businessKey;
    private Boolean dataKey;
    private Boolean head;
    private boolean notSingleHead;
    private boolean objectField;
    private Boolean isNavigate;
    private String enumKey;
    private String uiBot;
    private String remark;
    private int displayWidth;
    private Precision precision;
    private String percent;
    private Integer decimal;
    private String businessType;
    private String decimalRule;
    private String explanation;
    private String unit;
    private List<TagDefinition> tagDefinitions;
    private List<OperationDTO> operations;
    private List<GroupMetadataField> groupMetadataFields;
    private List<MetadataField> exportTableFields;
    @JsonIgnore
    private Map<String, MetadataField> fieldMap;
    /**
     * Excluded from JSON; otherwise the child-to-parent link would make serialization loop back
     * through the parent's subFields.
     */
    @JsonIgnore
    private MetadataField parentField;
    @JsonIgnore
    private AbstractComponent objectData;

    public static MetadataField createSimpleField(String name, String description, String dataType, String path, boolean required) {
        MetadataField metadataField = new MetadataField();
        metadataField.setName(name);
        metadataField.setDescription(description);
        metadataField.setDataType(dataType);
        metadataField.setPath(path);
        metadataField.setRequired(required);
        metadataField.setSubFields(new ArrayList<>());
        return metadataField;
    }

    public static MetadataField createArrayField(String name, String description, String path, boolean required) {
        // Array and object fields both use dataType object and differ only by the array or
        // objectField flag.
        MetadataField metadataField = createSimpleField(name, description, "object", path, required);
        metadataField.setArray(true);
        return metadataField;
    }

    public static MetadataField createObjectField(String name, String description, String path, boolean required) {
        MetadataField metadataField = createSimpleField(name, description, "object", path, required);
        metadataField.setObjectField(true);
        return metadataField;
    }

    public void addField(MetadataField field) {
        if (subFields == null) {
            subFields = new ArrayList<>();
        }
        subFields.add(field);
        field.setParentField(this);
        // getFieldMap builds the index from subFields first if needed. A repeated name keeps both
        // list entries, but the index points to the newest.
        getFieldMap().put(field.getName(), field);
    }

    public Map<String, MetadataField> getFieldMap() {
        // Built once and cached. Children added straight to subFields later are not indexed until
        // fieldMap is reset, as flatMetaData does.
        if (fieldMap == null) {
            fieldMap = new LinkedHashMap<>();
            if (subFields != null) {
                for (MetadataField subField : subFields) {
                    fieldMap.put(subField.getName(), subField);
                }
            }
        }
        return fieldMap;
    }

    public MetadataField getField(String name) {
        return getFieldMap().get(name);
    }

    /**
     * 复制本字段(不含子字段)，挂到新的父字段下并换成给定的子字段
     */
    public MetadataField clone(MetadataField parent, List<MetadataField> subFields) {
        MetadataField field = new MetadataField();
        // Shallow copy of all other properties. The three excluded ones are set below or rebuilt
        // from the new children on first lookup; the new children's own parent links are not
        // changed here.
        org.springframework.beans.BeanUtils.copyProperties(this, field, "subFields", "fieldMap", "parentField");
        field.setParentField(parent);
        field.setSubFields(subFields);
        return field;
    }

    /**
     * 由上而下补齐父字段、全名与子字段索引
     */
    public void flatMetaData(MetadataField parent) {
        this.parentField = parent;
        if (parent != null) {
            // For example, root data (no path, full name data) gives child item the path data and
            // full name data.item, and its child qty gets path data.item and full name
            // data.item.qty.
            this.path = parent.getPath() == null ? parent.getName() : parent.getPath() + "." + parent.getName();
        }
        this.fullName = parent == null ? name : parent.getFullName() + "." + name;
        // Cleared so the index is rebuilt from the current subFields on the next lookup.
        this.fieldMap = null;
        if (subFields != null) {
            for (MetadataField subField : subFields) {
                // Recursion runs after this field's fullName is set so each child can build on it;
                // the pass must start at the root.
                subField.flatMetaData(this);
            }
        }
    }

    /**
     * 同 flatMetaData，但保留原有的 path
     */
    public void flatMetaDataNotFlatPath(MetadataField parent) {
        this.parentField = parent;
        // Uses the same full-name rule as flatMetaData, while path keeps whatever value it had.
        this.fullName = parent == null ? name : parent.getFullName() + "." + name;
        this.fieldMap = null;
        if (subFields != null) {
            for (MetadataField subField : subFields) {
                subField.flatMetaDataNotFlatPath(this);
            }
        }
    }

    /**
     * 以字段名路径查找，第一个名称为本字段
     */
    public MetadataField findByPath(String[] paths) {
        // A null or empty array, or a first segment other than this field's name, returns null; a
        // one-segment match returns this field.
        if (paths == null || paths.length == 0 || !paths[0].equals(name)) {
            return null;
        }
        MetadataField current = this;
        for (int i = 1; i < paths.length && current != null; i++) {
            // Each later segment is looked up in the current field's index, and a missing name
            // ends the walk with null.
            current = current.getField(paths[i]);
        }
        return current;
    }

    public MetadataField findByFullPath(String fullPath) {
        if (fullPath == null) {
            return null;
        }
        // Splits on literal dots, e.g. data.item.qty becomes three segments, the first of which
        // must be this field's name.
        return findByPath(fullPath.split("\\."));
    }

    /**
     * 简单字段: 非数组、非对象且无子字段
     */
    @JsonIgnore
    public boolean isSimpleField() {
        // The array flag, the object flag, dataType object or any child each make a field
        // non-simple; @JsonIgnore keeps this out of JSON as a property.
        return !array && !objectField && !"object".equals(dataType) && (subFields == null || subFields.isEmpty());
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
