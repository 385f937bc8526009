/*
 * Builds a query on the report_model_cross collection from a ReportAbstractDeleteCrossCore and
 * ignores the methodType argument. Each identifier the core holds narrows the match, and null
 * identifiers are skipped.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDeleteCrossCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * @Description : 交叉报表模板
 */
public class ReportMongoDBDeleteCrossTemplate extends ReportMongoDBTemplate {

    @Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        ReportAbstractDeleteCrossCore reportAbstractCore = (ReportAbstractDeleteCrossCore) this.reportAbstractCore;
        // When both uniqueId and reportId are set, the two equality criteria are combined, so a
        // document must match both. When neither is set, the query has no criteria.
        if (reportAbstractCore.getUniqueId() != null) {
            query.addCriteria(Criteria.where("uniqueId").is(reportAbstractCore.getUniqueId()));
        }
        if (reportAbstractCore.getReportId() != null) {
            query.addCriteria(Criteria.where("reportId").is(reportAbstractCore.getReportId()));
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        return null;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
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
