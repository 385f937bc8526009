package com.drarenor.athena.adt.domain.dto.aim;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class AimNewAdaParamsDTO implements Serializable { // AIM 参数 DTO
    private String question; // 用户问题

    private String chartTitle; // 图表标题

    private String snapshotId; // 快照ID

    private String sendDate; // 发送日期

    private String method; // 执行方式

    private List<String> metricIdList; // 指标ID清单

    private List<String> datasetIdList; // 数据集ID清单

    /**
     * Boxed Boolean, so it can be null when unset, which differs from an explicit false.
     */
    private Boolean undeletable; // 不可删除标识

    private String assistantCode; // 助理Code

    private String dataTipMessage; // 引导询问话术

    private String ruleId; // 规则ID

    /**
     * Entries are untyped key/value maps, so callers must know the expected keys and cast the
     * values.
     */
    private List<Map<String, Object>> stepFilterAnalysis; // 筛选步骤分析

    private List<Map<String, Object>> stepAnalysis; // 步骤分析
}
