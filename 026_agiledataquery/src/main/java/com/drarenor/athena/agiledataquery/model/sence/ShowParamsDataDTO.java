package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

/**
 * Each reportRelation field holds the role named in its comment: first measure, second measure, X
 * axis, Y axis.
 */
@Data
public class ShowParamsDataDTO {
    /**
     * 报表展示方式 // REPORT_TEMPLATE
     */
    private String nodeType;
    /**
     * 自定义报表关系1 // FIRST_MEASURE
     */
    private String reportRelationFir;
    /**
     * 自定义报表关系2 // SECOND_MEASURE
     */
    private String reportRelationSec;
    /**
     * 自定义报表关系3 // X_AXIS
     */
    private String reportRelationThi;
    /**
     * 自定义报表关系4 // Y_AXIS
     */
    private String reportRelationFou;
}
