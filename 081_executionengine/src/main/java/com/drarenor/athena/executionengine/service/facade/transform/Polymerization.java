/*
 * Holds the plan for one nesting level: the leaf field names by which rows are grouped or kept,
 * and the one field name under which the remaining fields are collected. The name list is empty,
 * and the field name null, when a depth has no such nodes.
 */
package com.drarenor.athena.executionengine.service.facade.transform;

import java.util.List;

/**
 * 存储需要聚合所需的数据.
 */
public class Polymerization {

    private List<String> PolymerizationFields;
    private String newField;

    public Polymerization(List<String> polymerizationFields, String newField) {
        PolymerizationFields = polymerizationFields;
        this.newField = newField;
    }

    public List<String> getPolymerizationFields() {
        return PolymerizationFields;
    }

    public void setPolymerizationFields(List<String> polymerizationFields) {
        PolymerizationFields = polymerizationFields;
    }

    public String getNewField() {
        return newField;
    }

    public void setNewField(String newField) {
        this.newField = newField;
    }

}
