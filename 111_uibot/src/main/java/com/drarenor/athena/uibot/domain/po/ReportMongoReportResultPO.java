/*
 * Saved Excel result for a report; ReportExcelServiceImpl reads these records from the
 * report_excel collection, sorts them by createDate and checks their params against the requested
 * values.
 */
package com.drarenor.athena.uibot.domain.po;

import lombok.AllArgsConstructor;
import lombok.experimental.SuperBuilder;
import lombok.Data;
import lombok.NoArgsConstructor;
import java.util.List;
import java.util.Map;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class ReportMongoReportResultPO extends ReportMongoPO {
    private Object applyCode;
    private Object createDate;
    private Object editDate;
    private Object excelCode;
    private String excelCycle;
    private Object excelCycleName;
    private Map excelInfo;
    private Object excelName;
    private Object modifyDate;
    private String nodeId;
    private Object nodeName;
    /**
     * Typed parameter entries that ReportExcelServiceImpl.matchParams compares by paramsKey and
     * frontValue; when this list is null or empty, any request matches.
     */
    private List<ReportModelParamsPO> params;
    private String remark;
    private String reportBusinessKey;
    private String reportCode;
    private List<Map<String, Object>> reportModelParams;
    private Object reportName;
    private boolean update;
    private Object updateUser;
}
