/*
 * Builds the query for stored Excel reports in report_excel from
 * ReportAbstractQueryReportExcelCore. It first picks one lookup: by node list, by Excel id, or by
 * a single node. It then always restricts results to the core's createUser and sorts them by
 * uniqueKey and createDate, both descending.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractQueryReportExcelCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBQueryReportExcelTemplate extends ReportMongoDBTemplate{
    /**
     * Field name shared by the three node-based branches.
     */
    private static final  String NODE_ID = "nodeId";
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportAbstractQueryReportExcelCore core = (ReportAbstractQueryReportExcelCore) this.getReportAbstractCore();
        // Without a category, the excelInfo field is left out of the returned documents.
        if (StringUtils.isEmpty(core.getCategory())){
            query.fields().exclude("excelInfo");
        }

        // The action "checkModelClassify" overrides the modular value; otherwise the modular value
        // chooses the branch.
        String queryModel = StringUtils.equals("checkModelClassify" ,core.getAction())? core.getAction() : reportAbstractCore.getModular();
        // The branches are exclusive. For example, excelId 5 together with a node list matches
        // only uniqueId = 5.
        if (StringUtils.equals("checkModelClassify",queryModel)){
            query.addCriteria(Criteria.where(NODE_ID).in(core.getNodeIdList()));
        } else if (core.getExcelId() != 0){
            query.addCriteria(Criteria.where("uniqueId").is(core.getExcelId()));
        } else if (CollectionUtils.isNotEmpty(core.getNodeIdList())){
            query.addCriteria(Criteria.where(NODE_ID).in(core.getNodeIdList()));
        }  else if (StringUtils.isNotEmpty(core.getNodeId())&& !StringUtils.equals("-1", core.getNodeId())){
            query.addCriteria(Criteria.where(NODE_ID).is(core.getNodeId()));
        }
        // Added after every branch, so each result is limited to documents created by the core's
        // createUser.
        query.addCriteria(Criteria.where("createUser").in(core.getCreateUser()));
        query.with(Sort.by(
                Sort.Order.desc("uniqueKey"),
                Sort.Order.desc("createDate")));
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
        return "report_excel";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
