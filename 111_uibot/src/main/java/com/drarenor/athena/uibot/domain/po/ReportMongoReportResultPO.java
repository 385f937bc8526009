package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import java.util.List;
import java.util.Map;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoReportResultPO {
    private Object applyCode;
    private Object createDate;
    private Object createUser;
    private Object editDate;
    private Object excelCode;
    private String excelCycle;
    private Object excelCycleName;
    private Map<String, Object> excelInfo;
    private Object excelName;
    private Object modifyDate;
    private String nodeId;
    private Object nodeName;
    private List<ReportModelParamsPO> params;
    private String remark;
    private Object reportBusinessKey;
    private Object reportCode;
    private List<Map<String, Object>> reportModelParams;
    private Object reportName;
    private Long uniqueId;
    private Boolean update;
    private Object updateUser;
}
