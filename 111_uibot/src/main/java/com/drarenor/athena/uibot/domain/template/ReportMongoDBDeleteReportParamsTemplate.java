/*
 * Builds the report_model_params delete query from a ReportAbstractDeleteReportParamsCore and
 * ignores methodType. Up to three filters are added, each only when its value is present, and
 * MongoDB ANDs them together.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDeleteReportParamsCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBDeleteReportParamsTemplate extends ReportMongoDBTemplate {
    @java.lang.Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        ReportAbstractDeleteReportParamsCore reportAbstractCore = (ReportAbstractDeleteReportParamsCore) this.reportAbstractCore;
        // CollectionUtils.isNotEmpty is false for both null and empty lists. An empty reportId
        // list therefore adds no filter, rather than an in-criterion over no values.
        if (CollectionUtils.isNotEmpty(reportAbstractCore.getReportIdList())) {
            query.addCriteria(Criteria.where("reportId").in(reportAbstractCore.getReportIdList()));
        }
        // Example: reportIdList [r1, r2] and paramsId p with no uniqueKey list gives reportId in
        // [r1, r2] and paramsId = p. With all three absent, the query is empty.
        if (reportAbstractCore.getParamsId() != null) {
            query.addCriteria(Criteria.where("paramsId").is(reportAbstractCore.getParamsId()));
        }
        if (CollectionUtils.isNotEmpty(reportAbstractCore.getUniqueKeyList())) {
            query.addCriteria(Criteria.where("uniqueKey").in(reportAbstractCore.getUniqueKeyList()));
        }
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
        return "report_model_params";
    }

    @java.lang.Override
    public Aggregation getAggregation() {
        return null;
    }
}
