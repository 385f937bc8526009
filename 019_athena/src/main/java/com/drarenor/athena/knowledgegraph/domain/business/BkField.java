/*
 * Lombok-generated accessors back a business-key field description. It can nest child fields
 * recursively through the field list.
 */
package com.drarenor.athena.knowledgegraph.domain.business;

import lombok.Data;

import java.util.List;

@Data
public class BkField{
    private String entityName;
    private String dataName;
    private String dataType;
    private Boolean isArray;
    private Boolean isBusinesskey;
    private String bkName;
    private Object description;
    private Object remark;

    /**
     * These snake_case fields repeat the camelCase ones above. Nothing in this class links the two
     * sets, so each is filled separately.
     */
    private String entity_name;
    private String data_name;
    private String data_type;
    private Boolean is_array;
    private Boolean is_businesskey;
    private String bk_name;

    private List<BkField> field;

}
