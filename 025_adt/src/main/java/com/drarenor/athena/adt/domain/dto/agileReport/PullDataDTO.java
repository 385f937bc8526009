/*
 * Keeps one pull's metrics, metadata and data as raw maps. Their nested paths are therefore read
 * by key rather than through typed fields.
 */
package com.drarenor.athena.adt.domain.dto.agileReport;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 快照的一次取数: 指标, 取数的元数据(metadata.response.data.field)与数据(data.data)
 */
@Data
public class PullDataDTO {

    private List<Map<String, Object>> metricList;

    private Map<String, Object> metadata;

    private Map<String, Object> data;
}
