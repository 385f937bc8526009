/*
 * Builds report_excel queries for an Excel report design, with methodType choosing one of four
 * filters. "modelParams" reads the ReportAbstractExcelDesignParamsCore, while "params",
 * "orderParams" and "getModel" read the PO stored on the base template, cast to the type each
 * branch needs. An unrecognized methodType returns an empty query.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractExcelDesignParamsCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBExcelDesignParamsTemplate extends ReportMongoDBTemplate {
    @java.lang.Override
    public Query getQuery(String methodType) {
        Query query = new Query();
        ReportAbstractExcelDesignParamsCore reportAbstractCore = (ReportAbstractExcelDesignParamsCore) this.reportAbstractCore;
        if (StringUtils.pathEquals("modelParams", methodType)) {
            // Only the core's uniqueId is used here, matched against the uniqueId field with no
            // effective filter.
            query.addCriteria(Criteria.where("uniqueId").is(reportAbstractCore.getUniqueId()));
        }
        if (StringUtils.pathEquals("params", methodType)) {
            // The PO must be a ReportMongoParamsPO here. For non-system callers, the status "3"
            // filter narrows the results.
            ReportMongoParamsPO reportMongoParamsPO = (ReportMongoParamsPO) this.reportMongoPO;
            query.addCriteria(Criteria.where("bussinessKey").is(reportMongoParamsPO.getBussinessKey()));
            query.addCriteria(Criteria.where("effective").is(true));
            if (!reportAbstractCore.isSys()) {
                query.addCriteria(Criteria.where("status").is("3"));
            }
        }
        if (StringUtils.pathEquals("orderParams", methodType)) {
            ReportMongoParamsPO reportMongoParamsPO = (ReportMongoParamsPO) this.reportMongoPO;
            // The PO's uniqueId is matched against reportId, and together with bussinessKey this
            // selects one report's entries for one business key.
            query.addCriteria(Criteria.where("reportId").is(reportMongoParamsPO.getUniqueId()));
            query.addCriteria(Criteria.where("bussinessKey").is(reportMongoParamsPO.getBussinessKey()));
        }
        if (StringUtils.pathEquals("getModel", methodType)) {
            // getModel expects a ReportMongoReportPO instead, and any other PO type makes this
            // cast throw ClassCastException.
            ReportMongoReportPO reportMongoReportPO = (ReportMongoReportPO) this.reportMongoPO;
            query.addCriteria(Criteria.where("uniqueKey").is(reportMongoReportPO.getUniqueKey()));
            query.addCriteria(Criteria.where("effective").is(true));
        }
        return query;
    }

    @java.lang.Override
    public Update getUpdate() {
        return null;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return null;
    }

    @java.lang.Override
    public String getCollectionName() {
        return "report_excel";
    }

    @java.lang.Override
    public Aggregation getAggregation() {
        return null;
    }
}
