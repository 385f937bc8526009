/*
 * Builds the query and update for report_model_params records. The update changes only
 * defaultValue, along with updateUser and modifyDate, on the records of one report model.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.time.LocalDateTime;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBUpdateReportParamsTemplate extends ReportMongoDBTemplate {

    @Override
    public Query getQuery(String action) {
        // The action argument is ignored. The filter always matches on reportId and adds
        // bussinessKey only when that key is non-empty, so a null or empty key targets every
        // parameter of the report.
        Query query = new Query();
        ReportModelParamsPO reportModelParamsPO = (ReportModelParamsPO) this.reportMongoPO;
        query.addCriteria(Criteria.where("reportId").is(reportModelParamsPO.getReportId())); //报告模型id
        // isNotEmpty treats null and an empty string as empty but a blank string as non-empty, so
        // a key of a single space still narrows the filter.
        if (StringUtils.isNotEmpty(reportModelParamsPO.getBussinessKey())){
            query.addCriteria(Criteria.where("bussinessKey").is(reportModelParamsPO.getBussinessKey())); //报告模型参数业务key
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        ReportModelParamsPO reportModelParamsPO = (ReportModelParamsPO) this.reportMongoPO; //实时获取数据对象
        if (reportModelParamsPO != null) {
            Update update = new Update();
            //只更新默认值
            update.set("defaultValue", reportModelParamsPO.getDefaultValue()); //参数默认值
            update.set("updateUser", reportModelParamsPO.getUpdateUser()); //修改人
            update.set("modifyDate", LocalDateTime.now()); //修改时间
            return update;
        }
        // Returns null when no data object is set, whereas getQuery in that state throws
        // NullPointerException.
        return null;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return this.reportMongoPO;
    }

    @Override
    public String getCollectionName() {
        return "report_model_params";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
