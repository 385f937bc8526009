package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoCrossCheckPO {
    private Object createDate;
    private Object createUser;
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
    private Long uniqueId;
    private boolean update;
    private Object updateUser;
}
