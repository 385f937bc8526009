/*
 * Supplies the report_function collection and a list-based delete query built from a
 * ReportAbstractDeleteFunctionCore. methodType chooses the list: "uniqueId" matches the uniqueId
 * field against the core's uniqueId list, and "uniqueKey" matches the uniqueKey field against its
 * uniqueKey list.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDeleteFunctionCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBDeleteFunctionTemplate extends ReportMongoDBTemplate {
    @Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        // The core must be a ReportAbstractDeleteFunctionCore, or the cast throws
        // ClassCastException.
        ReportAbstractDeleteFunctionCore reportAbstractCore = (ReportAbstractDeleteFunctionCore) this.reportAbstractCore;
        // pathEquals compares the strings as cleaned paths. A null or unrecognized methodType adds
        // no criterion and leaves the query empty.
        if (StringUtils.pathEquals("uniqueId", methodType)) {
            query.addCriteria(Criteria.where("uniqueId").in(reportAbstractCore.getUniqueIdList()));
        }
        if (StringUtils.pathEquals("uniqueKey", methodType)) {
            query.addCriteria(Criteria.where("uniqueKey").in(reportAbstractCore.getUniqueKeyList()));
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
        return "report_function";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
