/*
 * Builds the Spring Data MongoDB query and update for a status change on one or more records in
 * the report_model collection. Inputs are read from the inherited core, which must be a
 * ReportAbstractReleaseReportCore or the casts throw ClassCastException. No aggregation is
 * offered.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractReleaseReportCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.time.LocalDateTime;
import java.util.Objects;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * @Description 发布模板
 */
public class ReportMongoDBReleaseReportModelTemplate extends ReportMongoDBTemplate{


    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportAbstractReleaseReportCore reportMongoPO = (ReportAbstractReleaseReportCore) this.reportAbstractCore;
        // The action argument is ignored: every call matches each document whose uniqueId is in
        // the core's list, so ids [a, b] select both records.
        query.addCriteria(Criteria.where("uniqueId").in(reportMongoPO.getUniqueIdList()));
        return query;
    }

    @Override
    public Update getUpdate() {
        // Returns null instead of an Update when the core is missing or holds no mongo PO.
        if (Objects.isNull(reportAbstractCore) || Objects.isNull(reportAbstractCore.getMongoPO())) {
            return null;
        }
        ReportAbstractReleaseReportCore reportMongoPO = (ReportAbstractReleaseReportCore) this.reportAbstractCore;
        Update update = new Update();
        update.set("status", reportMongoPO.getStatus());
        update.set("updateUser", reportMongoPO.getUpdateUser());
        update.set("modifyDate", LocalDateTime.now());
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportAbstractCore.getMongoPO();
    }

    @Override
    public String getCollectionName() {
        return "report_model";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
