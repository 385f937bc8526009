/*
 * Response body for a fluctuation-analysis query, carrying the current stage, the solution steps,
 * the agent's final output, the pulled datasets with their ids, and the user's question and its
 * period. Lombok @Data generates the accessors.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import com.drarenor.athena.adt.domain.dto.agileReport.PullDataDTO;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 查询分析波动 - 返回内容
 *
 */
@Data
public class AnalysisFluctuateResDTO implements Serializable {

    /**
     * 当前涉及阶段
     */
    private String step;

    /**
     * 解题过程
     */
    private List<Map<String,Object>> solutionStep;

    /**
     * Agent 最后输出内容
     */
    private String msg;

    /**
     * 数据集
     */
    private List<PullDataDTO> pullData;

    /**
     * Untyped map, so its keys and value types are not checked at compile time.
     */
    private Map<String, Object> orgOutPutSql;

    /**
     * 数据集Id
     */
    private List<String> datasetIds;

    /**
     * 用户问句
     */
    private String question;

    /**
     * 用户问题时期
     */
    private String questionDate;
}
