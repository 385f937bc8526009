/*
 * Lombok @Data holder for one display area's settings, with getters, setters, equals and toString
 * generated.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

@Data
public class AreaDefineDTO {
    private List<String> applyToFields;
    private String chart;
    private String applyToField;
    private String type;
    private String position;
    private int level;
    private boolean showLabel;
    private String label;
    private String color;
    private String format;
    private String progressType;
    private String fieldsLayout;
    /**
     * Child areas of this same type, so area definitions nest as a tree.
     */
    private List<AreaDefineDTO> areaDefine;
}
