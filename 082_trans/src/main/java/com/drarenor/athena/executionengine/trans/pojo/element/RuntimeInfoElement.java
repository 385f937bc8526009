/*
 * Asks for one runtime value, written to newField using format and method.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import lombok.Data;

@Data
public class RuntimeInfoElement {
    private String format;
    private String infoType;
    private String newField;
    private String method;
}
