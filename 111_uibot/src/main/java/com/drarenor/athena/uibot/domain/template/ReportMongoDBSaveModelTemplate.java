/*
 * Builds queries and partial updates for report models in the report_model collection, using the
 * inherited reportMongoPO, which must be a ReportMongoReportPO. getQuery covers a uniqueKey clash
 * check, a reportCode clash check scoped to application and creator, a fetch by id or key, and a
 * lookup of all reports under a nodeKey. getUpdate sets only the fields the PO actually carries,
 * so a sparse PO changes just those values.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBSaveModelTemplate extends ReportMongoDBTemplate {

    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportMongoReportPO reportMongoReportPO = (ReportMongoReportPO) this.getReportMongoPO();
        // A null action throws NullPointerException from the string switch. An unknown action
        // returns an empty Query that matches every report.
        switch (action) {
            case "checkUnique":
                query.addCriteria(Criteria.where("uniqueKey").is(reportMongoReportPO.getUniqueKey()));
                // When the report already exists, its own uniqueId is excluded, so re-saving it
                // with the same key does not conflict with itself.
                if (reportMongoReportPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").nin(new Object[]{reportMongoReportPO.getUniqueId()}));
                }
                break;
            case "checkUniqueCode":
                // reportCode only has to be unique within the same applyCode and createUser, so
                // the same code under another application or creator is allowed.
                query.addCriteria(Criteria.where("reportCode").is(reportMongoReportPO.getReportCode()));
                query.addCriteria(Criteria.where("applyCode").is(reportMongoReportPO.getApplyCode()));
                query.addCriteria(Criteria.where("createUser").is(reportMongoReportPO.getCreateUser()));
                if (reportMongoReportPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").nin(new Object[]{reportMongoReportPO.getUniqueId()}));
                }
                break;
            case "queryInfo":
                // The lookup prefers uniqueId and falls back to uniqueKey only when the id is
                // null.
                if (reportMongoReportPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").is(reportMongoReportPO.getUniqueId()));
                } else {
                    query.addCriteria(Criteria.where("uniqueKey").is(reportMongoReportPO.getUniqueKey()));
                }
                break;
            case "updateNodeName":
                // Matches every report that shares this nodeKey, not only the current one.
                query.addCriteria(Criteria.where("nodeKey").is(reportMongoReportPO.getNodeKey()));
                break;
            default:
                break;
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        if (reportAbstractCore == null || reportAbstractCore.getMongoPO() == null) {
            return null;
        }
        ReportMongoReportPO reportMongoPO = (ReportMongoReportPO) this.getReportMongoPO();
        Update update = new Update();
        // Each field is written only when it is non-null. A PO with only reportName and updateUser
        // set yields an Update with just those two $set entries and leaves every other stored
        // value as it is. A field cannot be cleared to null through this method.
        if (reportMongoPO.getApplyCode() != null) {
            update.set("applyCode", reportMongoPO.getApplyCode());
        }
        if (reportMongoPO.getApplyName() != null) {
            update.set("applyName", reportMongoPO.getApplyName());
        }
        if (reportMongoPO.getStatus() != null) {
            update.set("status", reportMongoPO.getStatus());
        }
        if (reportMongoPO.getLagCode() != null) {
            update.set("lagCode", reportMongoPO.getLagCode());
        }
        if (reportMongoPO.getLagName() != null) {
            update.set("lagName", reportMongoPO.getLagName());
        }
        if (reportMongoPO.getReportName() != null) {
            update.set("reportName", reportMongoPO.getReportName());
        }
        if (reportMongoPO.getReportCode() != null) {
            update.set("reportCode", reportMongoPO.getReportCode());
        }
        if (reportMongoPO.getNodeCode() != null) {
            update.set("nodeCode", reportMongoPO.getNodeCode());
        }
        if (reportMongoPO.getCategoryCode() != null) {
            update.set("categoryCode", reportMongoPO.getCategoryCode());
        }
        if (reportMongoPO.getCategoryName() != null) {
            update.set("categoryName", reportMongoPO.getCategoryName());
        }
        if (reportMongoPO.getNodeName() != null) {
            update.set("nodeName", reportMongoPO.getNodeName());
        }
        if (reportMongoPO.getNodeKey() != null) {
            update.set("nodeKey", reportMongoPO.getNodeKey());
        }
        if (reportMongoPO.getReportInfo() != null) {
            update.set("reportInfo", reportMongoPO.getReportInfo());
        }
        if (reportMongoPO.getEffective() != null) {
            update.set("effective", reportMongoPO.getEffective());
        }
        if (reportMongoPO.getVersion() != null) {
            update.set("version", reportMongoPO.getVersion());
        }
        if (reportMongoPO.getEnv() != null) {
            update.set("env", reportMongoPO.getEnv());
        }
        if (reportMongoPO.getStatus() != null) {
            update.set("status", reportMongoPO.getStatus());
        }
        if (reportMongoPO.getUpdateUser() != null) {
            update.set("updateUser", reportMongoPO.getUpdateUser());
        }

        // If every checked field is null, the returned Update holds no operations.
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
