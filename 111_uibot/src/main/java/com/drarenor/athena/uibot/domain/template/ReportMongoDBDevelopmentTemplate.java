/*
 * Builds a query whose field name and value both come from a ReportDevelopmentPO on the base
 * template. The template supplies no collection, PO, update or aggregation of its own.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportDevelopmentPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBDevelopmentTemplate extends ReportMongoDBTemplate {
    @Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        ReportDevelopmentPO reportDevelopmentPO = (ReportDevelopmentPO) this.reportMongoPO;

        // The value is wrapped in a one-element array, so a null value becomes $in [null]. MongoDB
        // treats that as matching documents where the field is null or missing.
        query.addCriteria(Criteria.where(reportDevelopmentPO.getCondition()).in(new Object[]{reportDevelopmentPO.getValue()}));
        // a delete without a value must match nothing
        if (StringUtils.equals("del",reportDevelopmentPO.getMode())&&reportDevelopmentPO.getValue() == null){
            // The extra id equality limits such a delete to a document whose id is "-1".
            query.addCriteria(Criteria.where("id").is("-1"));
        }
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
        return null;
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
