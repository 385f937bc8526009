/*
 * A joined field, its output name and type; Lombok adds empty and all-field constructors.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class JoinSelectElement {
    private String field;
    private String newField;
    private String type;
}
