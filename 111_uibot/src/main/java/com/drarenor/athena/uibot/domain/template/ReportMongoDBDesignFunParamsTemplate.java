/*
 * Looks up function records in report_function by matching the uniqueId field to the function id
 * held by a ReportAbstractDesignFunParamsCore. methodType is not consulted.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDesignFunParamsCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBDesignFunParamsTemplate extends ReportMongoDBTemplate {
    @Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        ReportAbstractDesignFunParamsCore reportAbstractDesignFunParamsCore = (ReportAbstractDesignFunParamsCore) this.reportAbstractCore;
        // The function id is compared against uniqueId, not a functionId field. is() builds an
        // equality test, so a null id matches documents whose uniqueId is null or missing.
        query.addCriteria(Criteria.where("uniqueId").is(reportAbstractDesignFunParamsCore.getFunctionId()));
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
        return "report_function";
    }

    @java.lang.Override
    public Aggregation getAggregation() {
        return null;
    }
}
