/*
 * Reads model parameters from the report_model_params collection, using the report id taken from
 * the core, which must be a ReportAbstractSaveModelParamsCore. The action is ignored. Update, PO
 * and aggregation all return null, so the template supplies only a query.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractSaveModelParamsCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBSaveModelParamsTemplate extends ReportMongoDBTemplate {

    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportAbstractSaveModelParamsCore reportAbstractCore = (ReportAbstractSaveModelParamsCore) this.reportAbstractCore;
        // A null report id gives a query that matches documents whose reportId is null or absent.
        query.addCriteria(Criteria.where("reportId").is(reportAbstractCore.getReportId()));
        return query;
    }

    @Override
    public Update getUpdate() {
        return null;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return null;
    }

    @Override
    public String getCollectionName() {
        return "report_model_params";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
