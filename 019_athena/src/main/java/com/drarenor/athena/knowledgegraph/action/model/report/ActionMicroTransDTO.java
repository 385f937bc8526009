/*
 * Lombok data holder for a field transformation: grouping, statistical, left, right and selected
 * field lists, a new field name and a technique.
 */
package com.drarenor.athena.knowledgegraph.action.model.report;

import lombok.Data;

import java.util.List;

@Data
public class ActionMicroTransDTO {
    private List<String> groupFields;
    private List<String> statisticalFields;
    private String newField;
    private List<String> leftFields;
    private List<String> rightFields;
    private List<String> selectRtFields;
    private String technique;
}
