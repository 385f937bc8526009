/*
 * Lombok-generated accessors, equals, hashCode and toString for a business-key field description
 * that can hold child fields of the same type, forming a tree.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

import java.util.List;

@Data
public class BkField {
    private String entityName;
    private String dataName;
    private String dataType;
    private Boolean isArray;
    private Boolean isBusinesskey;
    private String bkName;
    private Object description;
    private Object remark;

    /**
     * Snake_case twins of the camelCase fields above; nothing here copies values between the two
     * sets, so each is filled on its own.
     */
    private String entity_name;
    private String data_name;
    private String data_type;
    private Boolean is_array;
    private Boolean is_businesskey;
    private String bk_name;

    /**
     * Child fields of the same type, so a description can nest to any depth.
     */
    private List<BkField> field;
}
