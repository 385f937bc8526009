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

    private Boolean array;

    private Boolean required;

    private Boolean businessKey;

    private String dataKey;

    private String enumKey;

    private String uiBot;

    private List<MetadataField> subFields;

    private List<TagDefinition> tagDefinitions;

    private List<MetadataField> exportTableFields;

    private List<Map<String, Object>> rules;

    public boolean isArray() {
        return Boolean.TRUE.equals(array);
    }

    public boolean isBusinessKey() {
        return Boolean.TRUE.equals(businessKey);
    }
}
