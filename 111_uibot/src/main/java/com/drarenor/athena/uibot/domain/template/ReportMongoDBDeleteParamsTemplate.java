/*
 * Supplies the report_params_config collection and a delete query built from the uniqueId or
 * uniqueKey list of a ReportAbstractDeleteParamsCore, with methodType choosing the list. No update
 * or aggregation is produced, and both of those methods return null.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDeleteParamsCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBDeleteParamsTemplate extends ReportMongoDBTemplate {

    @java.lang.Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        ReportAbstractDeleteParamsCore reportAbstractCore = (ReportAbstractDeleteParamsCore) this.reportAbstractCore;
        // Only one branch can fire for a given methodType, so the query holds at most one in-list
        // criterion. Any other value leaves it empty.
        if (StringUtils.pathEquals("uniqueId", methodType)) {
            query.addCriteria(Criteria.where("uniqueId").in(reportAbstractCore.getUniqueIdList()));
        }
        if (StringUtils.pathEquals("uniqueKey", methodType)) {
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
        // Hands back the PO held by the core rather than the template's own reportMongoPO field.
        return reportAbstractCore.getMongoPO();
    }

    @java.lang.Override
    public String getCollectionName() {
        return "report_params_config";
    }

    @java.lang.Override
    public Aggregation getAggregation() {
        return null;
    }
}
