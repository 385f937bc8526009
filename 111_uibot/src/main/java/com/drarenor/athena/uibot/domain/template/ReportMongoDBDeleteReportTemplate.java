/*
 * Supplies the report_model collection and a delete query over a ReportAbstractDeleteReportCore,
 * where methodType selects the identifier list. "uniqueId" matches the uniqueId field and
 * "uniqueKey" matches the uniqueKey field, each through an in-criterion.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDeleteReportCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBDeleteReportTemplate extends ReportMongoDBTemplate {
    @java.lang.Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        // The core must be a ReportAbstractDeleteReportCore, and any other core type makes this
        // cast throw ClassCastException.
        ReportAbstractDeleteReportCore reportAbstractCore = (ReportAbstractDeleteReportCore) this.reportAbstractCore;
        if (StringUtils.pathEquals("uniqueId", methodType)) {
            query.addCriteria(Criteria.where("uniqueId").in(reportAbstractCore.getUniqueIdList()));
        }
        // If methodType is neither value, for example null, no criterion is added and the returned
        // query is empty.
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
        return reportAbstractCore.getMongoPO();
    }

    @java.lang.Override
    public String getCollectionName() {
        return "report_model";
    }

    @java.lang.Override
    public Aggregation getAggregation() {
        return null;
    }
}
