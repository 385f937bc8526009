/*
 * Cross-check rule record for a report, holding left and right formulas, the relation between
 * them, a disparity and error details, on top of the ReportMongoPO base fields.
 */
package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoCrossCheckPO extends ReportMongoPO {
    private Object createDate;
    private Object disparity;
    private Object errorMsg;
    private Object formula;
    private Boolean isUpdate;
    private Object leftFormula;
    private Object modifyDate;
    private String name;
    private Object relation;
    private Long reportId;
    private Object rightFormula;
    /**
     * Lombok names this primitive's getter isUpdate(), while the boxed isUpdate field gets
     * getIsUpdate(), so the two accessors stay distinct.
     */
    private boolean update;
    private Object updateUser;
}
