/*
 * Request carrying a question, dataset and solution-step lists as loose maps, an app code and a
 * metric display definition.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import com.drarenor.athena.adt.domain.dto.schema.SchemaMetricShowDefine;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AgileDataAutoDataReq {
    private String question;
    private List<Map<String, Object>> datasetList;
    private String appCode;
    private List<Map<String, Object>> solutionStep;
    private SchemaMetricShowDefine showDefine;
}
