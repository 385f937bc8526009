/*
 * Builds the filter for report model records in report_model from the shared core and its
 * ReportMongoReportPO. Each input that is present adds one equality test. A flag records whether
 * the effective = true test should be appended at the end. Both casts require the core to be a
 * ReportAbstractQueryReportInfoCore that carries a ReportMongoReportPO.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractQueryReportInfoCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;

import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.StringUtils;

public class ReportMongoDBQueryModelInfoTemplate extends ReportMongoDBTemplate{
    /**
     * Field name used by the single effective criterion appended at the end of getQuery.
     */
    private static final String EFFECTIVE = "effective";
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        // Set by the reportCode, queryAll and business key branches. A lookup by uniqueId alone
        // leaves it false, so that lookup also matches non-effective records.
        boolean effective = false;
        ReportMongoReportPO reportMongoPO = (ReportMongoReportPO) this.getReportMongoPO();
        ReportAbstractQueryReportInfoCore reportAbstractCore = (ReportAbstractQueryReportInfoCore) this.getReportAbstractCore();
        // A uniqueId of 0 is treated as no id given, so no uniqueId filter is added.
        if(reportMongoPO.getUniqueId()!=0){
            query.addCriteria(Criteria.where("uniqueId").is(reportMongoPO.getUniqueId()));
        }
        if(StringUtils.hasText(reportMongoPO.getReportCode())){
            query.addCriteria(Criteria.where("reportCode").is(reportMongoPO.getReportCode()));
            // Repeating the effective criterion on the same key makes Spring's Query throw
            // InvalidMongoDbApiUsageException, so it is added once after all branches.
            effective = true;
        }
        // queryAll limits results to the caller's own non-system models.
        if(StringUtils.pathEquals("queryAll", reportAbstractCore.getAction())){
            effective = true;
            query.addCriteria(Criteria.where("isSys").is(false));
            query.addCriteria(Criteria.where("createUser").is(reportAbstractCore.getCreateUser()));
        }
        // A null or empty business key adds no filter.
        if(!StringUtils.isEmpty(reportAbstractCore.getBussinessKey())){
            effective = true;
            query.addCriteria(Criteria.where("bussinessKey").is(reportAbstractCore.getBussinessKey()));
        }
        // Example: reportCode "R1" with action "queryAll" gives reportCode = "R1", isSys = false,
        // createUser = the user, and effective = true.
        if(effective){
            query.addCriteria(Criteria.where(EFFECTIVE).is(true));
        }


        return query;
    }

    @Override
    public Update getUpdate() {
        return null;
    }

    /*---------------------------抽象方法------------------------------------------------------*/
    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportAbstractCore.getMongoPO();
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
