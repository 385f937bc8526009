/*
 * Lombok @Data bean describing one data field; its Field list holds child fields of the same type,
 * so instances nest into a tree.
 */
package com.drarenor.athena.kmservice.common.esp;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EspField {
    private String data_name;
    private String data_type;
    private String required;
    /**
     * These three flags start as false rather than null, and stay so until a setter assigns
     * another value.
     */
    private Boolean is_array = false;
    private Boolean is_datakey = false;
    private Boolean is_businesskey = false;
    private Map<String,String> description;
    private Map<String,String> remark;
    private List<EspField> Field;
    private String data_label;
    private String format;
    private String enum_key;
}
