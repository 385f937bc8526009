/*
 * Builds the MongoDB delete query and target collection for classify records, reading identifiers
 * from a ReportAbstractDeleteClassifyCore held by the base template. getQuery picks one criterion
 * from methodType, and getCollectionName picks the collection from the core's modular value.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDeleteClassifyCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBDeleteClassifyTemplate extends ReportMongoDBTemplate {
    @Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        // The core set on the base template must be a ReportAbstractDeleteClassifyCore, or this
        // cast throws ClassCastException.
        ReportAbstractDeleteClassifyCore reportAbstractCore = (ReportAbstractDeleteClassifyCore) this.reportAbstractCore;
        if (StringUtils.pathEquals("uniqueId", methodType)) {
            query.addCriteria(Criteria.where("uniqueId").in(reportAbstractCore.getUniqueIdList()));
        }
        if (StringUtils.pathEquals("uniqueKey", methodType)) {
            // Keys from the uniqueKey list are matched against the nodeId field, not a uniqueKey
            // field. Any other methodType adds no criterion, so the returned query is empty.
            query.addCriteria(Criteria.where("nodeId").in(reportAbstractCore.getUniqueKeyList()));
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
        ReportAbstractDeleteClassifyCore core = (ReportAbstractDeleteClassifyCore) getReportAbstractCore();
        if (org.apache.commons.lang.StringUtils.equals("reportModel", core.getModular())) {
            return "report_model_classify";
        } else if (org.apache.commons.lang.StringUtils.equals("excel", core.getModular())) {
            return "report_excel_classify";
        }
        // Any modular other than reportModel or excel, null included, yields an empty collection
        // name.
        return "";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
