/*
 * Contract for storing a chart snapshot and reading one back.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.dto.mongo.AgileDataChartSnapshot;

/**
 * ============================================================================
 * 说明：图表快照Service接口
 * ============================================================================
 */
public interface ChartSnapshotService {

    void saveSnapshot(AgileDataChartSnapshot snapshot);

    /**
     * A snapshot is looked up by the pair of snapshot id and chart type, not by id alone.
     */
    AgileDataChartSnapshot getBySnapshotId(String snapshotId, String chartType);
}
