/*
 * Applies the same release pattern to report_params_config. getQuery selects by the PO's uniqueId
 * on "update", or by the release ids of a ReportAbstractReleaseParamsCore on "release". getUpdate
 * writes status, updateUser and a local modifyDate taken from a ReportMongoParamsPO. The PO is
 * read from the inherited reportMongoPO field, while the guard in getUpdate checks the core's PO.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractReleaseParamsCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;

import java.time.LocalDateTime;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBReleaseParamsTemplate extends ReportMongoDBTemplate{
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        // The two checks are independent. Any other action leaves the query empty, so it matches
        // every document in the collection.
        if(StringUtils.pathEquals("update", action)){
            query.addCriteria(Criteria.where("uniqueId").is(this.getReportMongoPO().getUniqueId()));
        }
        if(StringUtils.pathEquals("release", action)){
            ReportAbstractReleaseParamsCore reportParamsCore = (ReportAbstractReleaseParamsCore) this.reportAbstractCore;
            // in() matches any uniqueId contained in the core's release list.
            query.addCriteria(Criteria.where("uniqueId").in(reportParamsCore.getReleaseId()));
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        // Returns null when the core or its PO is absent, so callers must handle a null update.
        if(reportAbstractCore != null && reportAbstractCore.getMongoPO() != null){
            // This cast requires the inherited PO to be a ReportMongoParamsPO.
            ReportMongoParamsPO reportMongoParamsPO = (ReportMongoParamsPO)this.getReportMongoPO();
            Update update = new Update();
            update.set("status", this.getReportMongoPO().getStatus());
            update.set("updateUser", reportMongoParamsPO.getUpdateUser());
            update.set("modifyDate", LocalDateTime.now());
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
        return "report_params_config";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
