/*
 * Builds the MongoDB query that reads classification tree nodes, and picks the collection from the
 * request's modular value. getQuery and getCollectionName both cast the shared core to
 * ReportAbstractQueryModelClassifyCore, so the template must hold that core type before either is
 * called. The update, PO and aggregation hooks return null, so only the query and the collection
 * name drive this lookup.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractQueryModelClassifyCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBQueryClassifyTemplate extends ReportMongoDBTemplate{
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportAbstractQueryModelClassifyCore queryCore = (ReportAbstractQueryModelClassifyCore) this.getReportAbstractCore();
        // Matches nodes the current user created or system nodes whose sysNode is the string "0".
        // The and-wrapper holds a single criterion, so it acts as that one test.
        query.addCriteria(new Criteria().orOperator(
                Criteria.where("createUser").is(queryCore.getCreateUser()),
                new Criteria().andOperator(
                        Criteria.where("sysNode").is("0")
                )
        ));
        if (StringUtils.isNotEmpty(queryCore.getNodeCode())) {
            query.addCriteria(Criteria.where("nodeCode").is(queryCore.getNodeCode()));
        }
        // Skipped when the action is "recursion" or the node id is "-1", so those requests get
        // every matching node rather than one. For example, nodeId "12" with action "list" adds
        // nodeId = "12".
        if (StringUtils.isNotEmpty(queryCore.getNodeId()) && !StringUtils.equals("recursion",queryCore.getAction())&& !StringUtils.equals("-1", queryCore.getNodeId())) {
            query.addCriteria(Criteria.where("nodeId").is(queryCore.getNodeId()));
        }
        // Ascending level returns lower level values first.
        query.with(Sort.by(Sort.Order.asc("level")));
        return query;
    }

    @Override
    public Update getUpdate() {
        return null;
    }

    /*---------------------------抽象方法------------------------------------------------------*/
    @Override
    public ReportMongoPO getReportMongoPO() {
        return null;
    }

    @Override
    public String getCollectionName() {
        ReportAbstractQueryModelClassifyCore queryCore = (ReportAbstractQueryModelClassifyCore) this.getReportAbstractCore();
        // Any other modular value, including null, yields an empty collection name.
        if (StringUtils.equals("queryModelClassify", queryCore.getModular())) {
            return "report_model_classify";
        }
        if (StringUtils.equals("queryExcelClassify", queryCore.getModular())) {
            return "report_excel_classify";
        }
        return "";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
