/*
 * Describes one API data field with snake_case properties; field nests child descriptions, so a
 * whole structure becomes a tree. The flag types differ: can_filter and can_sort are primitives
 * that default to false, while is_array is a Boolean that stays null when unset.
 */
package com.drarenor.athena.dto;

import java.util.List;
import lombok.Data;

@Data
public class ApiDataFieldMetadataDTO {

    private String data_name;

    private String data_type;

    private MultiLanguageDTO description;

    private boolean can_filter;

    private List<ApiDataFieldMetadataDTO> field;

    private Object percent;

    private boolean can_sort;

    private Object decimal;

    private String name;

    private String enum_key;

    private Object is_datakey;

    private Object is_businesskey;

    private String required;

    private Boolean is_array;

    private MultiLanguageDTO descriptionLang;

    private Object fullPath;

    private String metaFieldType;
}
