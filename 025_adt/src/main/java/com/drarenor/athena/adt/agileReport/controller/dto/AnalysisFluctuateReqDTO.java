/*
 * Fluctuation analysis request carrying a snapshot, dataset ids, the question and its date, one
 * metric map, a list of dimension maps, the step, the original output SQL map, an app code and a
 * language.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 归因分析-数据波动请求(echo 调用)
 */
@Data
public class AnalysisFluctuateReqDTO {

    private String snapshotId;

    private List<String> datasetIds;

    private String question;

    private Map<String, Object> metric;

    private List<Map<String, Object>> dimension;

    private String step;

    private Map<String, Object> orgOutPutSql;

    private String questionDate;

    private String appCode;

    private String lang;
}
