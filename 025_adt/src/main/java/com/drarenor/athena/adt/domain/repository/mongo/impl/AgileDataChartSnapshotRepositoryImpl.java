/*
 * Stores and reads chart snapshots in MongoDB, where a document is identified by the pair of
 * snapshot id and chart type. saveOrUpdate upserts on that pair, so saving the same pair twice
 * replaces the content rather than adding a second document. The lookup uses the same criteria
 * through byKey.
 */
package com.drarenor.athena.adt.domain.repository.mongo.impl;

import com.drarenor.athena.adt.domain.dto.mongo.AgileDataChartSnapshot;
import com.drarenor.athena.adt.domain.repository.mongo.AgileDataChartSnapshotRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

/**
 * 快照图表存于 agile_data_chart_snapshot, 以快照 id 与图表类型为键
 */
@Repository("agileDataChartSnapshotRepository")
public class AgileDataChartSnapshotRepositoryImpl implements AgileDataChartSnapshotRepository {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public void saveOrUpdate(AgileDataChartSnapshot dataChartSnapshot) {
        Query query = byKey(dataChartSnapshot.getSnapshotId(), dataChartSnapshot.getChartType());
        Update update = new Update()
                .set("snapshotId", dataChartSnapshot.getSnapshotId())
                .set("chartType", dataChartSnapshot.getChartType())
                .set("snapshotContent", dataChartSnapshot.getSnapshotContent());
        // upsert applies $set to the first matching document, or inserts one if none match; fields
        // of an existing document that are not set here are left as they are.
        mongoTemplate.upsert(query, update, AgileDataChartSnapshot.class);
    }

    @Override
    public AgileDataChartSnapshot findBySnapshotIdAndChartType(String snapshotId, String chartIngredientsType) {
        return mongoTemplate.findOne(byKey(snapshotId, chartIngredientsType), AgileDataChartSnapshot.class);
    }

    /**
     * Equality on both fields; a null value in Mongo matches documents where that field is null or
     * absent.
     */
    private Query byKey(String snapshotId, String chartType) {
        return Query.query(Criteria.where("snapshotId").is(snapshotId).and("chartType").is(chartType));
    }
}
