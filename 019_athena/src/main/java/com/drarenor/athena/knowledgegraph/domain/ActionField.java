/*
 * Describes one data field of an action, with nested child fields in Field; required defaults to
 * the string "true", and the flags default to false.
 */
package com.drarenor.athena.knowledgegraph.domain;

import java.util.List;

import lombok.Data;

@Data
public class ActionField {
    private String data_name;
    private String data_type;
    private String required ="true";
    private Boolean is_array = false;
    private Boolean is_datakey = false;
    private Boolean is_businesskey = false;
    private String description;
    private String remark;
    private List<ActionField> Field;
}
