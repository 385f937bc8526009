/*
 * Handles function definitions in the report_function collection, reading the function from the
 * inherited reportMongoPO cast to ReportMongoFunctionPO. getQuery builds one of three lookups by
 * action: a uniqueKey clash check, a search for another effective record with the same apply,
 * function type and function code, or a fetch by uniqueId or uniqueKey. getUpdate rewrites every
 * stored field of the function along with the updating user and the current time.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.time.LocalDateTime;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBSaveFinctionTemplate extends ReportMongoDBTemplate {

    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportMongoFunctionPO reportMongoPO = (ReportMongoFunctionPO) this.getReportMongoPO();
        // A null action throws NullPointerException. An unrecognised action returns an empty
        // Query, which matches every function.
        switch (action) {
            case "checkUnique":
                query.addCriteria(Criteria.where("uniqueKey").is(reportMongoPO.getUniqueKey()));
                // The record's own uniqueId is excluded so that updating an existing function does
                // not count as a clash with itself. A new function has no id and is checked
                // against all records.
                if (reportMongoPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").nin(new Object[]{reportMongoPO.getUniqueId()}));
                }
                break;
            case "checkVersion":
                // A match is another record flagged effective that shares applyCode,
                // functionTypecode and functionCode with this one. The record itself is excluded
                // when it has an id.
                query.addCriteria(Criteria.where("applyCode").is(reportMongoPO.getApplyCode()));
                query.addCriteria(Criteria.where("functionTypecode").is(reportMongoPO.getFunctionTypecode()));
                query.addCriteria(Criteria.where("functionCode").is(reportMongoPO.getFunctionCode()));
                query.addCriteria(Criteria.where("effective").is(true));
                if (reportMongoPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").nin(new Object[]{reportMongoPO.getUniqueId()}));
                }
                break;
            case "queryInfo":
                // uniqueId takes precedence, and uniqueKey is used only when no id is set.
                if (reportMongoPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").is(reportMongoPO.getUniqueId()));
                } else {
                    query.addCriteria(Criteria.where("uniqueKey").is(reportMongoPO.getUniqueKey()));
                }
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
        ReportMongoFunctionPO reportMongoPO = (ReportMongoFunctionPO) this.getReportMongoPO();
        Update update = new Update();
        // All fields are set unconditionally, so any null on the PO overwrites the stored value
        // with null. Version and effective are replaced exactly as given.
        update.set("uniqueKey", reportMongoPO.getUniqueKey());
        update.set("applyCode", reportMongoPO.getApplyCode());
        update.set("applyName", reportMongoPO.getApplyName());
        update.set("functionTypecode", reportMongoPO.getFunctionTypecode());
        update.set("functionTypename", reportMongoPO.getFunctionTypename());
        update.set("functionCode", reportMongoPO.getFunctionCode());
        update.set("remark", reportMongoPO.getRemark());
        update.set("functionParams", reportMongoPO.getFunctionParams());
        update.set("effective", reportMongoPO.getEffective());
        update.set("version", reportMongoPO.getVersion());
        update.set("env", reportMongoPO.getEnv());
        update.set("status", reportMongoPO.getStatus());
        update.set("order", reportMongoPO.getOrder());
        update.set("updateUser", reportMongoPO.getUpdateUser());
        update.set("modifyDate", LocalDateTime.now());
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportMongoPO;
    }

    @Override
    public String getCollectionName() {
        return "report_function";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
