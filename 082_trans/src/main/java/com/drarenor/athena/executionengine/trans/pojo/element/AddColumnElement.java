/*
 * Describes a column to add: its new field name, type and value.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import lombok.Data;

@Data
public class AddColumnElement {
    private String newField;
    private String type;
    private String valueType;
    private String value;
}
