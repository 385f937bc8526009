/*
 * Response holding a message plus solution steps grouped by dimension, each step a map.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 归因分析-维度: 按维度分组的解题步骤
 */
@Data
public class AnalysisAttributionResDTO {

    private String msg;

    private List<Map<String, Object>> groupedSolutionSteps;
}
