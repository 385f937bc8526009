/*
 * Describes one metadata field: its name, path, type, flags and rules, plus nested subFields, tag
 * definitions and export table fields, which together form a tree.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class MetadataField {

    private String name;

    private String path;

    private String description;

    private String dataType;

    private boolean array;

    private Boolean required;

    private boolean businessKey;

    private String dataKey;

    private String enumKey;

    private String uiBot;

    private List<MetadataField> subFields;

    private List<TagDefinition> tagDefinitions;

    private List<MetadataField> exportTableFields;

    private List<Map<String, Object>> rules;

    public boolean isArray() {
        return array;
    }

    /**
     * The primitive array flag is also exposed boxed under a get name, so isArray and getArray
     * always agree.
     */
    public Boolean getArray() {
        return array;
    }
}
