/*
 * Builds the MongoDB query and update documents for parameter configuration records kept in the
 * report_params_config collection. A caller first sets the data object on the shared template
 * state. It then calls getQuery with an action name for a lookup or a duplicate check, or
 * getUpdate to overwrite every editable field. Both methods read the data object afresh on each
 * call, so it can be swapped between calls. No aggregation is offered.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;

import java.time.LocalDateTime;

import lombok.Data;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

@Data
public class ReportMongoDBSaveParamsTemplate extends ReportMongoDBTemplate {


    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportMongoParamsPO reportMongoParamsPO = (ReportMongoParamsPO) getReportMongoPO();
        switch (action) {
            case "checkUnique"://校验参数是否重复
                query.addCriteria(Criteria.where("uniqueKey").is(reportMongoParamsPO.getUniqueKey())); //参数唯一key
                if (reportMongoParamsPO.getUniqueId() != null) {
                    // nin with a single value acts as not-equal. When editing the record with
                    // uniqueId a1, that record is left out of its own duplicate search. On insert
                    // the id is null, this filter is skipped, and any match counts as a duplicate.
                    query.addCriteria(Criteria.where("uniqueId").nin(reportMongoParamsPO.getUniqueId())); //不等于当前uniqueId
                }
                break;
            case "checkUniqueName"://校验参数名称是否重复
                query.addCriteria(Criteria.where("paramsName").is(reportMongoParamsPO.getParamsName())); //参数名称
                // Documents with the same paramsCode are excluded, so a name shared only with
                // other versions of the same parameter is not reported as a duplicate.
                query.addCriteria(Criteria.where("paramsCode").nin(reportMongoParamsPO.getParamsCode())); //不等于当前paramsCode
                if (reportMongoParamsPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").nin(reportMongoParamsPO.getUniqueId())); //不等于当前uniqueId
                }
                break;
            case "checkVersion"://校验版本号是否重复
                query.addCriteria(Criteria.where("applyCode").is(reportMongoParamsPO.getApplyCode())); //应用编码
                query.addCriteria(Criteria.where("paramsCode").is(reportMongoParamsPO.getParamsCode())); //参数编码
                // Only effective documents count, so an inactive record with the same application
                // and parameter code does not block the check.
                query.addCriteria(Criteria.where("effective").is(true)); //有效性校验
                if (reportMongoParamsPO.getUniqueId() != null) {
                    query.addCriteria(Criteria.where("uniqueId").nin(reportMongoParamsPO.getUniqueId())); //不等于当前uniqueId
                }
                break;
            case "queryInfo"://参数详细信息
                // uniqueId takes priority, and uniqueKey is used only when no id is set, so a data
                // object carrying both is matched by id.
                if (reportMongoParamsPO.getUniqueId() != null) { //根据id获取
                    query.addCriteria(Criteria.where("uniqueId").is(reportMongoParamsPO.getUniqueId())); //参数唯一id
                } else {
                    query.addCriteria(Criteria.where("uniqueKey").is(reportMongoParamsPO.getUniqueKey())); //参数唯一key
                }
                break;
            default:
                break;
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        // Returns null when no core is attached or the core holds no data object, so callers must
        // handle a missing update.
        if (this.reportAbstractCore == null || this.reportAbstractCore.getMongoPO() == null) {
            return null;
        }
        ReportMongoParamsPO reportMongoParamsPO = (ReportMongoParamsPO) getReportMongoPO(); //实时获取数据对象
        // Every field is set even when its value is null, so a null in the data object clears that
        // field in the stored document. The report template below skips nulls instead.
        Update update = new Update();
        update.set("uniqueKey", reportMongoParamsPO.getUniqueKey()); //参数唯一key
        update.set("applyCode", reportMongoParamsPO.getApplyCode()); //参数对应的应用编码
        update.set("applyName", reportMongoParamsPO.getApplyName()); //参数对应的应用名称
        update.set("paramsName", reportMongoParamsPO.getParamsName()); //参数名称
        update.set("paramsCode", reportMongoParamsPO.getParamsCode()); //参数编码
        update.set("showTypeCode", reportMongoParamsPO.getShowTypeCode()); //展示类型code
        update.set("showTypeName", reportMongoParamsPO.getShowTypeName()); //展示类型name
        update.set("paramsApi", reportMongoParamsPO.getParamsApi()); //参数对应api
        update.set("paramsAttr", reportMongoParamsPO.getParamsAttr()); //参数属性
        update.set("effective", reportMongoParamsPO.getEffective()); //参数有效性
        update.set("bussinessKey", reportMongoParamsPO.getBussinessKey()); //业务key
        update.set("order", reportMongoParamsPO.getOrder()); //排序
        update.set("version", reportMongoParamsPO.getVersion()); //版本
        update.set("env", reportMongoParamsPO.getEnv()); //环境
        update.set("status", reportMongoParamsPO.getStatus()); //状态
        update.set("updateUser", reportMongoParamsPO.getUpdateUser()); //修改人
        // The timestamp comes from the server clock at the moment getUpdate runs, not from the
        // data object.
        update.set("modifyDate", LocalDateTime.now()); //修改时间
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return this.reportMongoPO;
    }

    @Override
    public String getCollectionName() {
        return "report_params_config";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
