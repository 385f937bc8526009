/*
 * Builds queries and updates for classification tree nodes, stored in a collection picked from the
 * core's modular value. getQuery reads the node from the inherited reportMongoPO, cast to
 * ReportMongoModelCClassifyPO, and shapes criteria by action. The actions cover uniqueness checks
 * on code or on name per creator, root-node and system-parent lookups, and fetching a node or its
 * parent. getUpdate writes the editable node fields together with the updating user and time.
 * getCollectionName needs the core to be a ReportAbstractSaveClassifyCore.
 */
package com.drarenor.athena.uibot.domain.template;

import com.drarenor.athena.uibot.domain.core.ReportAbstractSaveClassifyCore;
import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;

import java.time.LocalDateTime;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class ReportMongoDBSaveClassifyTemplate extends ReportMongoDBTemplate {

    private static final String CLASSIFY_NODE_CODE = "nodeCode";
    private static final String CLASSIFY_NODE_ID = "nodeId";


    @Override
    public Query getQuery(String action) {
        Query query = new Query();
        ReportMongoModelCClassifyPO reportMongoModelCClassifyPO = (ReportMongoModelCClassifyPO) getReportMongoPO();
        // A null action throws NullPointerException from the string switch. An unknown action
        // leaves the Query empty, so it matches all nodes.
        switch (action) {
            case "checkUnique":
                query.addCriteria(Criteria.where(CLASSIFY_NODE_CODE).is(reportMongoModelCClassifyPO.getNodeCode()));
                // When the node already has an id, that id is excluded so an edited node does not
                // collide with its own stored code. For a new node, with a null id, any node with
                // the same code counts as a clash.
                if (reportMongoModelCClassifyPO.getNodeId() != null) {
                    query.addCriteria(Criteria.where(CLASSIFY_NODE_ID).nin(new Object[]{reportMongoModelCClassifyPO.getNodeId()}));
                }
                break;
            case "checkUniqueName":
                // Name uniqueness is scoped to the creating user, so two users may each own a node
                // with the same name.
                query.addCriteria(Criteria.where("nodeName").is(reportMongoModelCClassifyPO.getNodeName()));
                query.addCriteria(Criteria.where("createUser").is(reportMongoModelCClassifyPO.getCreateUser()));
                if (reportMongoModelCClassifyPO.getNodeId()!= null) {
                    query.addCriteria(Criteria.where(CLASSIFY_NODE_ID).nin(new Object[]{reportMongoModelCClassifyPO.getNodeId()}));
                }
                break;
            case "queryRootNode":
                // Root nodes are the ones at level 1 whose sysNode holds the string "0".
                query.addCriteria(Criteria.where("level").is(1));
                query.addCriteria(Criteria.where("sysNode").is("0"));
                if (reportMongoModelCClassifyPO.getNodeId()!= null) {
                    query.addCriteria(Criteria.where(CLASSIFY_NODE_ID).nin(new Object[]{reportMongoModelCClassifyPO.getNodeId()}));
                }
                break;
            case "queryInfo":
                if (reportMongoModelCClassifyPO.getNodeId() != null) {
                    query.addCriteria(Criteria.where(CLASSIFY_NODE_ID).is(reportMongoModelCClassifyPO.getNodeId()));
                } else {
                    query.addCriteria(Criteria.where(CLASSIFY_NODE_CODE).is(reportMongoModelCClassifyPO.getNodeCode()));
                }
                break;
            case "parentInfo":
                // Finds the parent by matching its nodeId against this node's parentCode.
                query.addCriteria(Criteria.where(CLASSIFY_NODE_ID).is(reportMongoModelCClassifyPO.getParentCode()));
                break;
            case "sysParent":
                query.addCriteria(Criteria.where(CLASSIFY_NODE_ID).is(reportMongoModelCClassifyPO.getParentCode()));
                query.addCriteria(Criteria.where("sysNode").is("0"));
                break;
            default:
                break;
        }
        return query;
    }

    @Override
    public Update getUpdate() {
        if (reportAbstractCore == null || reportAbstractCore.getMongoPO() == null) {
            return null;
        }

        ReportMongoModelCClassifyPO reportMongoModelCClassifyPO = (ReportMongoModelCClassifyPO) getReportMongoPO();
        Update update = new Update();
        update.set("nodeName", reportMongoModelCClassifyPO.getNodeName());
        update.set("nodeCode", reportMongoModelCClassifyPO.getNodeCode());
        // A null parentCode leaves the stored parent unchanged, while nodeName and nodeCode are
        // set even when they are null.
        if (reportMongoModelCClassifyPO.getParentCode() != null) {
            update.set("parentCode", reportMongoModelCClassifyPO.getParentCode());
        }
        update.set("updateUser", reportMongoModelCClassifyPO.getUpdateUser());
        update.set("modifyDate", LocalDateTime.now());
        return update;
    }

    @Override
    public ReportMongoPO getReportMongoPO() {
        return reportMongoPO;
    }

    @Override
    public String getCollectionName() {
        ReportAbstractSaveClassifyCore core = (ReportAbstractSaveClassifyCore) this.getReportAbstractCore();
        // "reportModel" maps to report_model_classify and "excel" maps to report_excel_classify.
        // Any other modular value, including null, falls through to the last return.
        if (StringUtils.equals("reportModel", core.getModular())) {
            return "report_model_classify";
        }
        if (StringUtils.equals("excel", core.getModular())) {
            return "report_excel_classify";
        }
        return "";
    }

    @Override
    public Aggregation getAggregation() {
        return null;
    }
}
