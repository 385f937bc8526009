/*
 * Supplies the report_excel collection and a query matching documents whose uniqueId is in the
 * list held by a ReportAbstractDeleteQueryReportCore.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDeleteQueryReportCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBDeleteQueryReportTemplate extends ReportMongoDBTemplate {
    @java.lang.Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        // The cast throws ClassCastException unless the core set on the base template is a
        // ReportAbstractDeleteQueryReportCore.
        ReportAbstractDeleteQueryReportCore reportAbstractCore = (ReportAbstractDeleteQueryReportCore) this.reportAbstractCore;
        // Unlike the other delete templates, this criterion is added unconditionally and
        // methodType is ignored, so every call yields the same single in-list criterion.
        query.addCriteria(Criteria.where("uniqueId").in(reportAbstractCore.getUniqueIdList()));
        return query;
    }

    @java.lang.Override
    public Update getUpdate() {
        return null;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportAbstractCore.getMongoPO();
    }

    @java.lang.Override
    public String getCollectionName() {
        return "report_excel";
    }

    @java.lang.Override
    public Aggregation getAggregation() {
        return null;
    }
}
