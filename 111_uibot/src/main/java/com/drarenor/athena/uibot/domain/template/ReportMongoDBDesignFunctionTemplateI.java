/*
 * Builds the report_function query that lists the effective functions for one applyCode. For
 * non-system callers it also requires status "3", so the core's isSys flag widens the result.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDesignFunctionCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBDesignFunctionTemplateI extends ReportMongoDBTemplate {

    @java.lang.Override
    public Query getQuery(String methodType) {
        ReportAbstractDesignFunctionCore reportAbstractDesignFunctionCore = (ReportAbstractDesignFunctionCore) this.reportAbstractCore;
        Query query = new Query();
        query.addCriteria(Criteria.where("applyCode").is(reportAbstractDesignFunctionCore.getApplyCode()));
        query.addCriteria(Criteria.where("effective").is(true));
        // When isSys is true, the status filter is dropped. For example, applyCode A with isSys
        // false yields applyCode = A, effective = true and status = "3".
        if (!reportAbstractDesignFunctionCore.isSys()) {
            query.addCriteria(Criteria.where("status").is("3"));
        }
        return query;
    }

    @java.lang.Override
    public Update getUpdate() {
        return null;
    }

    @java.lang.Override
    public ReportMongoPO getReportMongoPO() {
        // Returns null instead of the core's PO, unlike the delete templates.
        return null;
    }

    @Override
    public String getCollectionName() {
        return "report_function";
    }

    @java.lang.Override
    public Aggregation getAggregation() {
        return null;
    }
}
