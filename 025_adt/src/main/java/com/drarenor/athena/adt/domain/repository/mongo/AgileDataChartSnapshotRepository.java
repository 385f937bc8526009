/*
 * Declares storage for chart snapshot documents: one call saves or updates a snapshot, and one
 * looks a snapshot up by its snapshot id and chart ingredients type.
 */
package com.drarenor.athena.adt.domain.repository.mongo;

import com.drarenor.athena.adt.domain.dto.mongo.AgileDataChartSnapshot;

import org.springframework.stereotype.Repository;

/**
 * 敏捷情报小墨快照图表 Repository
 */
@Repository("agileDataChartSnapshotRepository")
public interface AgileDataChartSnapshotRepository {

    void saveOrUpdate(AgileDataChartSnapshot dataChartSnapshot);

    AgileDataChartSnapshot findBySnapshotIdAndChartType(String snapshotId,String chartIngredientsType);

}
