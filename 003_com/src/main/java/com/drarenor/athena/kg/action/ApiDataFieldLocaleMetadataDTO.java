/*
 * Variant of ApiDataFieldMetadataDTO in which description is a plain String rather than a
 * MultiLanguageDTO, with child fields nested through field. Here is_array, can_filter and can_sort
 * are all nullable Booleans, so absent flags stay null instead of becoming false.
 */
package com.drarenor.athena.kg.action;

import java.util.List;
import lombok.Data;

@Data
public class ApiDataFieldLocaleMetadataDTO {

    private String data_name;

    private String data_type;

    private String description;

    private List<ApiDataFieldLocaleMetadataDTO> field;

    private String enum_key;

    private Object is_datakey;

    private Object is_businesskey;

    private Object percent;

    private String required;

    private Object decimal;

    private Boolean is_array;

    private Boolean can_filter;

    private Boolean can_sort;
}
