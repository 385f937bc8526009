/*
 * Drives status changes on report_function documents. getQuery selects by the PO's uniqueId for
 * "update", or by the core's release id list for "release". getUpdate writes the PO's status and
 * updateUser along with the current time. The PO comes from the inherited reportMongoPO field,
 * while getUpdate checks the core's PO first, so both must be set for an update to be built.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractRelaseFunctionCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.time.LocalDateTime;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBReleaseFunctionTemplate extends ReportMongoDBTemplate {
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        // For plain words like "update", pathEquals acts as equality. A null action matches
        // neither branch and gives an empty query.
        if (StringUtils.pathEquals("update", action)) {
            query.addCriteria(Criteria.where("uniqueId").is(this.getReportMongoPO().getUniqueId()));
        }
        if (StringUtils.pathEquals("release", action)) {
            // The cast needs a ReportAbstractRelaseFunctionCore; in() matches any id in the
            // release list.
            ReportAbstractRelaseFunctionCore reportAbstractCore = (ReportAbstractRelaseFunctionCore) this.reportAbstractCore;
            query.addCriteria(Criteria.where("uniqueId").in(reportAbstractCore.getReleaseId()));
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        // Returns null when there is no core or the core has no PO, so callers must handle a null
        // update.
        if (reportAbstractCore != null && reportAbstractCore.getMongoPO() != null){
            ReportMongoFunctionPO reportMongoPO = (ReportMongoFunctionPO)this.getReportMongoPO();
            Update update = new Update();
            update.set("status", this.getReportMongoPO().getStatus());
            update.set("updateUser", reportMongoPO.getUpdateUser());
            // modifyDate is stamped with the server's local time at the moment the update is
            // built.
            update.set("modifyDate", LocalDateTime.now());
        return update;
        }
        return null;
    }

    /*---------------------------抽象方法------------------------------------------------------*/
    @Override
    public ReportMongoPO getReportMongoPO() {
        return this.reportMongoPO;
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
