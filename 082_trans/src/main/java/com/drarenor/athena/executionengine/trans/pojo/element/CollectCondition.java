/*
 * Names the collect type, the field to write and the fileds it reads.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import java.util.List;

import lombok.Data;

@Data
public class CollectCondition {
    private String type;
    private String newField;
    private List<String> fileds;
}
