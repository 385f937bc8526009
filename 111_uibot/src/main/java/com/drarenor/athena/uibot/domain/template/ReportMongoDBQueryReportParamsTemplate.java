/*
 * Reads the parameter settings stored for one report in report_model_params. getQuery filters by
 * the report id from the core's ReportModelParamsPO. getAggregation joins report_model_params to
 * itself on bussinessKey, keeps effective documents whose joined entries include that report id,
 * and projects the joined parameter fields. Both methods need the core's PO to be a
 * ReportModelParamsPO.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.LookupOperation;
import org.springframework.data.mongodb.core.aggregation.MatchOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBQueryReportParamsTemplate extends ReportMongoDBTemplate{

    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportModelParamsPO reportMongoParamsPO = (ReportModelParamsPO) this.getReportMongoPO();
        query.addCriteria(Criteria.where("reportId").is(reportMongoParamsPO.getReportId()));
        return query;
    }

    @Override
    public Update getUpdate() {
        return null;
    }

    /*---------------------------抽象方法------------------------------------------------------*/
    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportAbstractCore.getMongoPO();
    }

    @Override
    public String getCollectionName() {
        return "report_model_params";
    }

    @Override
    public Aggregation getAggregation() {
        ReportModelParamsPO reportMongoParamsPO = (ReportModelParamsPO) this.getReportMongoPO();
        // Self-lookup: each document gets a reportParams array holding every document that shares
        // its bussinessKey.
        LookupOperation lookup = LookupOperation.newLookup().from("report_model_params").localField("bussinessKey").foreignField("bussinessKey").as("reportParams");
        // The match on reportParams.reportId passes a document if any joined element has that
        // report id; effective is tested on the outer document.
        Criteria criteria = new Criteria().and("reportParams.reportId").is(reportMongoParamsPO.getReportId()).and("effective").is(true);
        MatchOperation match = Aggregation.match(criteria);
        // The reportParams paths are read from the joined array, while uniqueKey and paramsName
        // come from the outer document.
        Aggregation aggregation = Aggregation.newAggregation(new AggregationOperation[]{lookup, match, Aggregation.project("reportParams.paramsId","uniqueKey","reportParams.reportId","reportParams.isUse","reportParams.canEdit","reportParams.defaultValue","reportParams.frontValue",
                "reportParams.afterValue","reportParams.bussinessKey","paramsName")});

        return aggregation;
    }
}
