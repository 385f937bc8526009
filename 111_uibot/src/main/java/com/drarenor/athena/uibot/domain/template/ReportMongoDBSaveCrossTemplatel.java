/*
 * Saves cross-check rules in the report_model_cross collection, where each rule belongs to a
 * report through reportId. getQuery reads the rule from the inherited reportMongoPO, cast to
 * ReportMongoCrossCheckPO. It either checks that the rule's name is unused within its report or
 * fetches the rule by uniqueId. getUpdate overwrites the formula fields, relation, disparity,
 * error message and updating user, and stamps the current time.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoCrossCheckPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.time.LocalDateTime;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBSaveCrossTemplatel extends ReportMongoDBTemplate {
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportMongoCrossCheckPO reportMongoCrossPO = (ReportMongoCrossCheckPO) this.getReportMongoPO();
        switch (action) {
            // A rule name must be unique within its reportId. An existing rule, with uniqueId set,
            // is excluded so that saving it without a name change does not match itself.
            case "checkUnique":
                query.addCriteria(Criteria.where("reportId").is(reportMongoCrossPO.getReportId()));
                query.addCriteria(Criteria.where("name").is(reportMongoCrossPO.getName()));
                if (reportMongoCrossPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").nin(new Object[]{reportMongoCrossPO.getUniqueId()}));
                }
                break;
            case "queryInfo":
                // A null uniqueId gives a query that matches documents whose uniqueId is null or
                // absent.
                query.addCriteria(Criteria.where("uniqueId").is(reportMongoCrossPO.getUniqueId()));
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

        ReportMongoCrossCheckPO reportMongoCrossPO = (ReportMongoCrossCheckPO) this.getReportMongoPO();
        Update update = new Update();
        // Every field is set unconditionally, so a null on the PO clears the stored value.
        update.set("name", reportMongoCrossPO.getName());
        update.set("formula", reportMongoCrossPO.getFormula());
        update.set("leftFormula", reportMongoCrossPO.getLeftFormula());
        update.set("rightFormula", reportMongoCrossPO.getRightFormula());
        update.set("relation", reportMongoCrossPO.getRelation());
        update.set("disparity", reportMongoCrossPO.getDisparity());
        update.set("errorMsg", reportMongoCrossPO.getErrorMsg());
        update.set("updateUser", reportMongoCrossPO.getUpdateUser());
        update.set("modifyDate", LocalDateTime.now());
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportMongoPO;
    }

    @Override
    public String getCollectionName() {
        return "report_model_cross";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
