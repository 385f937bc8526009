/*
 * Serves several operations on the report_model collection, chosen by an action string. getQuery
 * adds criteria for "update", "queryModel", "release", "del" or "queryClassify", and the release
 * and del branches need the core to be a ReportAbstractRelaseReportCore. getUpdate writes status,
 * updating user, modify time and node code from the inherited reportMongoPO field.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractRelaseReportCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;

import java.time.LocalDateTime;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBReleaseReportTemplate extends ReportMongoDBTemplate {

    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        // The checks are independent ifs on exact action names. An action that matches none leaves
        // the Query empty, and an empty Query matches every document in the collection.
        if (StringUtils.pathEquals("update", action)) {
            query.addCriteria(Criteria.where("uniqueId").is(getReportMongoPO().getUniqueId()));
        }
        if (StringUtils.pathEquals("queryModel", action)) {
            // Keeps records whose createUser equals the core's creator and whose isSys flag is
            // true; the one-element in list acts as an equality test.
            query.addCriteria(Criteria.where("createUser").in(new Object[]{this.reportAbstractCore.getCreateUser()}));
            query.addCriteria(Criteria.where("isSys").is(true));
        }
        if (StringUtils.pathEquals("release", action)) {
            ReportAbstractRelaseReportCore reportAbstractCore = (ReportAbstractRelaseReportCore) this.reportAbstractCore;
            query.addCriteria(Criteria.where("uniqueId").in(reportAbstractCore.getReleaseId()));
        }
        if (StringUtils.pathEquals("del", action)) {
            ReportAbstractRelaseReportCore reportAbstractCore = (ReportAbstractRelaseReportCore) this.reportAbstractCore;
            query.addCriteria(Criteria.where("uniqueId").in(reportAbstractCore.getDelReleaseId()));
        }

        if (StringUtils.pathEquals("queryClassify", action)) {
            query.addCriteria(Criteria.where("sysNode").is("0"));
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        // No Update is built when the core or its PO is absent. The values below are read from the
        // template's reportMongoPO field, which must be a ReportMongoReportPO.
        if (reportAbstractCore == null || reportAbstractCore.getMongoPO() == null) {
            return null;
        }
        ReportMongoReportPO reportMongoPO = (ReportMongoReportPO) getReportMongoPO();
        Update update = new Update();
        update.set("status", this.getReportMongoPO().getStatus());
        update.set("updateUser", reportMongoPO.getUpdateUser());
        // modifyDate takes the local time at which the Update is built, not the time it is
        // applied.
        update.set("modifyDate", LocalDateTime.now());
        update.set("nodeCode", reportMongoPO.getNodeCode());
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportMongoPO;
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
