/*
 * Builds the query and update that replace the params field of one report_excel record, found by
 * its uniqueId, from a ReportMongoReportResultPO held on the shared template state.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;

import java.time.LocalDateTime;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBUpdateExcelParamsTemplate extends ReportMongoDBTemplate{

    @Override
    public Query getQuery(String action) {
        // The action argument is ignored, so every action yields the same uniqueId filter. A null
        // data object throws NullPointerException at the getter call.
        Query query = new Query();
        ReportMongoReportResultPO reportModelParamsPO = (ReportMongoReportResultPO) this.reportMongoPO;
        query.addCriteria(Criteria.where("uniqueId").is(reportModelParamsPO.getUniqueId())); //报告唯一id
        return query;
    }

    @Override
    public Update getUpdate() {
        ReportMongoReportResultPO reportModelParamsPO = (ReportMongoReportResultPO) this.reportMongoPO; //实时获取数据对象
        if (reportModelParamsPO != null) {
            Update update = new Update();
            // params is set even when it is null, so a data object without params clears the
            // stored value. The method returns null only when no data object is set.
            update.set("params", reportModelParamsPO.getParams()); //参数
            update.set("updateUser", reportModelParamsPO.getUpdateUser()); //修改人
            update.set("modifyDate", LocalDateTime.now()); //修改时间
            return update;
        }
        return null;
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
