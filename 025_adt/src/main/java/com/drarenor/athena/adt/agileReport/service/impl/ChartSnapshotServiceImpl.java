/*
 * Validates chart snapshots before handing them to the repository, and reads one back by snapshot
 * id and chart type. Both methods throw IllegalArgumentException on blank keys before any
 * repository call, so the repository only receives non-blank snapshotId and chartType.
 */
package com.drarenor.athena.adt.agileReport.service.impl;

import com.drarenor.athena.adt.agileReport.service.ChartSnapshotService;
import com.drarenor.athena.adt.domain.dto.mongo.AgileDataChartSnapshot;
import com.drarenor.athena.adt.domain.repository.mongo.AgileDataChartSnapshotRepository;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * ============================================================================
 * 说明：图表快照Service实现
 * ============================================================================
 */
@Service
public class ChartSnapshotServiceImpl implements ChartSnapshotService {

    /**
     * The qualifier selects the bean named agileDataChartSnapshotRepository.
     */
    @Autowired
    @Qualifier("agileDataChartSnapshotRepository")
    private AgileDataChartSnapshotRepository repository;

    @Override
    public void saveSnapshot(AgileDataChartSnapshot snapshot) {
        // The null check comes first so the getters are never called on null; isBlank also rejects
        // whitespace-only ids such as " ".
        if (snapshot == null
                || StringUtils.isBlank(snapshot.getSnapshotId())
                || StringUtils.isBlank(snapshot.getChartType())) {
            throw new IllegalArgumentException("snapshotId/chartType不能为空");
        }
        // A snapshot with valid keys but null or empty content still fails here.
        if (snapshot.getSnapshotContent() == null || snapshot.getSnapshotContent().isEmpty()) {
            throw new IllegalArgumentException("snapshotContent不能为空");
        }
        repository.saveOrUpdate(snapshot);
    }

    @Override
    public AgileDataChartSnapshot getBySnapshotId(String snapshotId, String chartType) {
        if (StringUtils.isBlank(snapshotId)
                || StringUtils.isBlank(chartType)) {
            throw new IllegalArgumentException("snapshotId/chartType不能为空");
        }
        // The repository result is returned as is, with no check for a missing snapshot.
        return repository.findBySnapshotIdAndChartType(snapshotId, chartType);
    }
}
