/*
 * Supplies the filter and field update used when releasing classification data. getQuery picks its
 * filter from the action argument. getUpdate copies node fields from the inherited reportMongoPO,
 * which must be a ReportMongoReportInfoPO both for the "updateModel" query and for the update. The
 * collection name, PO and aggregation hooks all return null here.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportInfoPO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBReleaseClassifyTemplate extends ReportMongoDBTemplate{
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        // The action "delete" matches system nodes whose sysNode is "0".
        if(StringUtils.equals("delete", action)){
            query.addCriteria(Criteria.where("sysNode").is("0"));
        }
        // The action "updateModel" targets records with the PO's uniqueKey and version. Any action
        // other than these two gives an empty query that matches every document.
        if(StringUtils.equals("updateModel", action)){
            ReportMongoReportInfoPO reportMongoReportInfoPO = (ReportMongoReportInfoPO) reportMongoPO;
            query.addCriteria(Criteria.where("uniqueKey").is(reportMongoReportInfoPO.getUniqueKey()));
            query.addCriteria(Criteria.where("version").is(reportMongoReportInfoPO.getVersion()));
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        Update update = new Update();
        ReportMongoReportInfoPO reportMongoReportInfoPO = (ReportMongoReportInfoPO) reportMongoPO;
        // The update stays empty when the PO is null or has no nodeCode. nodeName and nodeKey are
        // written together with nodeCode even when they are null.
        if(reportMongoReportInfoPO!=null&&StringUtils.isNotEmpty(reportMongoReportInfoPO.getNodeCode())){
            update.set("nodeCode", reportMongoReportInfoPO.getNodeCode());
            update.set("nodeName", reportMongoReportInfoPO.getNodeName());
            update.set("nodeKey", reportMongoReportInfoPO.getNodeKey());
        }
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return null;
    }

    @Override
    public String getCollectionName() {
        return null;
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }

}
