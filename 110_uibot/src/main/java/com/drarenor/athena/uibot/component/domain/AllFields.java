/*
 * Lombok data holder with accessors, equals and hashCode for field attributes such as data type,
 * default value, header name, level and path.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

@Data
public class AllFields {
    private String dataType;
    private Object defaultValue;
    private String headerName;
    private Boolean isDataKey;
    private Boolean isRequired;
    private Boolean isShow;
    private Integer level;
    private String name;
    private String path;
    private Boolean sort;
    private Boolean filterable;
    private String fullName;
}
