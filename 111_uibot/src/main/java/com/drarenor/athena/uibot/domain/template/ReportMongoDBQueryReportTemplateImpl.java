/*
 * Builds the report model query for report_model, choosing filters by a query mode taken from the
 * action or from the modular value of ReportAbstractQueryReportCore. The reportInfo field is
 * excluded in every mode. Each mode adds its own ownership, system, status or node filters, and
 * every result uses the same three-key sort. An unknown mode adds no filter and so returns every
 * model.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractQueryReportCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.google.common.collect.Lists;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBQueryReportTemplateImpl extends ReportMongoDBTemplate{
    private static final String QUERY_REPORT_IS_SYS = "isSys";
    /**
     * Node filters match the nodeKey field, compared against the core's node id list.
     */
    private static final String QUERY_NODE_ID = "nodeKey";
    private static final String REPORT_CREATE_USER = "createUser";
    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportAbstractQueryReportCore core = (ReportAbstractQueryReportCore) this.getReportAbstractCore();
        // reportInfo is left out of every result, whatever the mode.
        query.fields().exclude("reportInfo");
        // The action "checkModelClassify" takes priority over the modular value.
        String queryModel = StringUtils.equals("checkModelClassify",core.getAction())? core.getAction() : reportAbstractCore.getModular();
        // A switch on a null String throws NullPointerException, so the modular value must be set
        // unless the action is "checkModelClassify".
        switch (queryModel){
            case "checkModelClassify": {
                query.addCriteria(Criteria.where(QUERY_NODE_ID).in(core.getNodeIdList()));
                break;
            }
            case "getReportTenantModel": {
                // Tenant mode matches the user's own models, or system models that are effective
                // and in status "3".
                query.addCriteria(new Criteria().orOperator(
                        Criteria.where(REPORT_CREATE_USER).is(core.getCreateUser()),
                        new Criteria().andOperator(
                                Criteria.where(QUERY_REPORT_IS_SYS).is(true),
                                Criteria.where("effective").is(true),
                                Criteria.where("status").is("3")
                        )
                ));
                // A node id of "-1" means all nodes. Any other value filters by the node id list,
                // not by the node id itself.
                if (!StringUtils.equals("-1",core.getNodeId())){
                    query.addCriteria(Criteria.where(QUERY_NODE_ID).in(core.getNodeIdList()));
                }
                break;
            }
            case "getReportModel": {
                // Unlike tenant mode, system models match here regardless of their effective flag
                // or status.
                query.addCriteria(new Criteria().orOperator(
                        Criteria.where(REPORT_CREATE_USER).is(core.getCreateUser()),
                        Criteria.where(QUERY_REPORT_IS_SYS).is(true)
                ));
                if(!StringUtils.equals("-1", core.getNodeId())){
                    query.addCriteria(Criteria.where(QUERY_NODE_ID).in(core.getNodeIdList()));
                }
                break;
            }
            case "getReportQueryResult":{
                // Matches only the user's own non-system models in status "2" or "3".
                query.addCriteria(Criteria.where(REPORT_CREATE_USER).is(core.getCreateUser()));
                query.addCriteria(Criteria.where(QUERY_REPORT_IS_SYS).is(false));
                query.addCriteria(Criteria.where("status").in(Lists.newArrayList("2","3")));
                break;
            }
            case "editModelData":{
                query.addCriteria(Criteria.where("uniqueId").is(core.getUniqueId()));
                break;
            }
            default: break;
        }
        // In MongoDB false sorts before true, so descending isSys puts system models first. Oldest
        // createDate comes next, and uniqueKey descending breaks ties.
        query.with(Sort.by(
                Sort.Order.desc(QUERY_REPORT_IS_SYS),
                Sort.Order.asc("createDate"),
                Sort.Order.desc("uniqueKey")
        ));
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
