/*
 * Reads report parameter settings from report_model_params for a ReportAbstractDesignParamsCore,
 * either through a plain query or an aggregation. getQuery branches on methodType: "modelParams"
 * filters by the report's id, while "params" filters by the business key of the
 * ReportMongoParamsPO stored on the base template. getAggregation joins each document to those
 * sharing its bussinessKey, then filters, sorts and projects them.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractDesignParamsCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.LookupOperation;
import org.springframework.data.mongodb.core.aggregation.MatchOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBDesignParamsTemplate extends ReportMongoDBTemplate {
    @Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        ReportAbstractDesignParamsCore reportAbstractCore = (ReportAbstractDesignParamsCore) this.reportAbstractCore;
        if (StringUtils.pathEquals("modelParams", methodType)) {
            // The core's uniqueId is matched against the reportId field, and only entries with
            // isUse true are kept.
            query.addCriteria(Criteria.where("reportId").is(reportAbstractCore.getUniqueId()));
            query.addCriteria(Criteria.where("isUse").is(true));
            // reportOpenParams only returns params flagged for the front end
            if (StringUtils.pathEquals("reportOpenParams", reportAbstractCore.getModular())) {
                query.addCriteria(Criteria.where("frontValue").is(true));
            }
        }
        if (StringUtils.pathEquals("params", methodType)) {
            // This branch reads the PO rather than the core. reportMongoPO must already hold a
            // ReportMongoParamsPO, or the cast throws ClassCastException.
            ReportMongoParamsPO reportMongoParamsPO = (ReportMongoParamsPO) this.reportMongoPO;
            query.addCriteria(Criteria.where("bussinessKey").is(reportMongoParamsPO.getBussinessKey()));
            query.addCriteria(Criteria.where("effective").is(true));
            if (!reportAbstractCore.isSys()) {
                query.addCriteria(Criteria.where("status").is("3"));
            }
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
        return "report_model_params";
    }

    @Override
    public Aggregation getAggregation() {
        ReportAbstractDesignParamsCore reportAbstractCore = (ReportAbstractDesignParamsCore) this.reportAbstractCore;
        // The lookup is a self-join. Each document gets a designParams array holding every
        // report_model_params document with the same bussinessKey, itself included.
        LookupOperation lookupOperation = LookupOperation.newLookup().from("report_model_params").localField("bussinessKey").foreignField("bussinessKey").as("designParams");
        Criteria criteria = new Criteria().and("isUse").is(true)
                .and("reportId").is(((ReportAbstractDesignParamsCore) this.reportAbstractCore).getUniqueId())
                .and("effective").is(true);
        // reportOpenParams only returns params flagged for the front end
        if (StringUtils.pathEquals("reportOpenParams", reportAbstractCore.getModular())) {
            // designParams is an array, so this dotted test passes when at least one joined entry
            // has frontValue true.
            criteria.and("designParams.frontValue").is(true);
        }
        MatchOperation matchOperation = Aggregation.match(criteria);
        // Stages run in this order: lookup, match, sort by createDate newest first, then a
        // projection that keeps the listed designParams fields alongside the top-level parameter
        // fields.
        Aggregation aggregation = Aggregation.newAggregation(new AggregationOperation[]{lookupOperation, matchOperation,
                Aggregation.sort(Sort.by(new Sort.Order[]{Sort.Order.desc("createDate")})),
                Aggregation.project(new String[]{"designParams.par", "designParams.isUse", "designParams.canEdit", "designParams.defaultValue", "designParams.frontValue", "designParams.afterValue",
                        "paramsCode", "paramsName", "showTypeCode", "paramsApi", "paramsAttr", "showTypeName", "designParams.reportId"})});
        return aggregation;
    }
}
