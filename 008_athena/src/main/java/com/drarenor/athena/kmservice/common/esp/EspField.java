/*
 * Describes one ESP payload field: name, type, flags and text maps, with nested child fields in
 * Field forming a tree; Lombok supplies accessors.
 */
package com.drarenor.athena.kmservice.common.esp;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class EspField {
    private String data_name;

    private String data_type;

    private String required;

    private Boolean is_array = false;

    private Boolean is_datakey = false;

    private Boolean is_businesskey = false;

    private Map<String,String> description;

    private Map<String, String> remark;

    private List<EspField> Field;

    private String data_label;

    private String format;
}
