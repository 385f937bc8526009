/*
 * Looks up cross-check records for one report in report_model_cross, newest first. getQuery reads
 * the report id from the PO carried by the shared core, so that PO must be a
 * ReportMongoCrossCheckPO or the cast fails.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoCrossCheckPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBQueryCrossTemplate extends ReportMongoDBTemplate{
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportMongoCrossCheckPO reportMongoCrossPO = (ReportMongoCrossCheckPO) this.getReportMongoPO();
        query.addCriteria(Criteria.where("reportId").is(reportMongoCrossPO.getReportId()));
        // Descending createDate puts the most recent check first.
        query.with(Sort.by(Sort.Order.desc("createDate")));
        return query;
    }

    @Override
    public Update getUpdate() {
        return null;
    }

    /*---------------------------抽象方法------------------------------------------------------*/
    @Override
    public ReportMongoPO getReportMongoPO() {
        // Passes through the PO held by the inherited core; getQuery depends on it for the report
        // id.
        return reportAbstractCore.getMongoPO();
    }

    @Override
    public String getCollectionName() {
        return "report_model_cross";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
