/*
 * Builds MongoDB queries and partial updates for saved report records in the report_excel
 * collection, reading a ReportMongoReportResultPO from the shared template state. getQuery chooses
 * its filter by action name: a duplicate check on excelCode for each creator, a lookup by
 * uniqueId, or a match on nodeId when renaming nodes. getUpdate writes only the fields that are
 * non-null on the data object, plus a fresh modifyDate. This lets callers send sparse objects
 * without wiping stored values.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;

import java.time.LocalDateTime;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBSaveQueryReportTemplate extends ReportMongoDBTemplate {

    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        // The cast runs before the switch, so a data object of another type throws
        // ClassCastException even for an unknown action.
        ReportMongoReportResultPO reportResultPO = (ReportMongoReportResultPO) this.reportMongoPO; //查询结果对象
        switch (action) {
            case "checkUniqueCode": //校验excelCode在同一创建人下是否已存在
                query.addCriteria(Criteria.where("excelCode").is(reportResultPO.getExcelCode())); //excelCode
                //查询条件标记创建人
                query.addCriteria(Criteria.where("createUser").is(reportResultPO.getCreateUser()));
                // Excludes the record being checked, so resaving a report with an unchanged
                // excelCode does not flag the report against itself.
                query.addCriteria(Criteria.where("uniqueId").nin(reportResultPO.getUniqueId())); //非本身
                break;
            case "queryInfo"://参数详细信息
                query.addCriteria(Criteria.where("uniqueId").is(reportResultPO.getUniqueId())); //唯一id
                break;
            case "updateNodeName":
                // Matches by nodeId rather than uniqueId, so the filter can match several records
                // that share one node.
                query.addCriteria(Criteria.where("nodeId").is(reportResultPO.getNodeId())); //节点id
                break;
            // An unknown action gives a query with no criteria, which matches every document in
            // the collection.
            default:
                break;
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        // Reads the data object field directly rather than through the core, and returns null when
        // either the core or the data object is missing.
        if (this.reportAbstractCore == null || this.reportMongoPO == null) {
            return null;
        }
        ReportMongoReportResultPO reportMongoPO = (ReportMongoReportResultPO) this.reportMongoPO; //实时获取数据对象
        Update update = new Update();
        // Each field is written only when it is non-null. For example, a data object with only
        // nodeName set yields an update of nodeName and modifyDate alone, and no field can be
        // cleared to null through this method.
        if (reportMongoPO.getExcelCode() != null) {
            update.set("excelCode", reportMongoPO.getExcelCode());
        }
        if (reportMongoPO.getExcelName() != null) {
            update.set("excelName", reportMongoPO.getExcelName());
        }
        if (reportMongoPO.getReportCode() != null) {
            update.set("reportCode", reportMongoPO.getReportCode());
        }
        if (reportMongoPO.getReportName() != null) {
            update.set("reportName", reportMongoPO.getReportName());
        }
        if (reportMongoPO.getReportBusinessKey() != null) {
            update.set("reportBusinessKey", reportMongoPO.getReportBusinessKey());
        }
        if (reportMongoPO.getExcelCycle() != null) {
            update.set("excelCycle", reportMongoPO.getExcelCycle());
        }
        if (reportMongoPO.getExcelCycleName() != null) {
            update.set("excelCycleName", reportMongoPO.getExcelCycleName());
        }
        if (reportMongoPO.getEditDate() != null) {
            update.set("editDate", reportMongoPO.getEditDate());
        }
        if (reportMongoPO.getNodeId() != null) {
            update.set("nodeId", reportMongoPO.getNodeId());
        }
        if (reportMongoPO.getNodeName() != null) {
            update.set("nodeName", reportMongoPO.getNodeName());
        }
        if (reportMongoPO.getRemark() != null) {
            update.set("remark", reportMongoPO.getRemark());
        }
        if (reportMongoPO.getExcelInfo() != null) {
            update.set("excelInfo", reportMongoPO.getExcelInfo());
        }
        if (reportMongoPO.getParams() != null) {
            update.set("params", reportMongoPO.getParams());
        }
        if (reportMongoPO.getUpdateUser() != null){
            update.set("updateUser", reportMongoPO.getUpdateUser());
        }
        // modifyDate is set unconditionally, so an object with every field null still produces a
        // non-empty update.
        update.set("modifyDate", LocalDateTime.now()); //修改时间
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return this.reportMongoPO;
    }

    @Override
    public String getCollectionName() {
        return "report_excel";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
